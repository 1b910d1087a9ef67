/*
 * Plain serializable holder for one page of content: its index, a title-view flag, its text, and
 * the names of its image and audio; it has no logic.
 */
package com.ixlelio.openbible.theword2.bean;

import java.io.Serializable;

public class Page implements Serializable{
	private int index;
	/**
	 * Kept as an int rather than a boolean; nothing here restricts its values.
	 */
	private int isTitleView;
	private String content;
	private String imageName;
	private String audioName;
	
	public String getAudioName() {
		return audioName;
	}
	public String getContent() {
		return content;
	}
	public String getImageName() {
		return imageName;
	}
	public int getIndex() {
		return index;
	}

	
	public int getIsTitleView() {
		return isTitleView;
	}
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setIsTitleView(int isTitleView) {
		this.isTitleView = isTitleView;
	}
	

}
