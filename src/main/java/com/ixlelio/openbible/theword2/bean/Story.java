/*
 * Holds one story's name and pages, which Gson fills straight into the private fields, so renaming
 * a field breaks the match with the JSON keys.
 */
package com.ixlelio.openbible.theword2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One story of a book: its name and its pages, page 0 being the title page. Gson builds it from
 * the "AllStories" array of book.json.
 */
public class Story implements Serializable{
	private String name;
	private List<Page> pages;

	public String getName() {
		return name;
	}
	public List<Page> getPages() {
		return pages;
	}
}
