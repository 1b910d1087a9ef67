/*
 * Plain JUnit test, run without Robolectric. It builds stories of 3, 2 and 4 pages through
 * GsonParse and checks StoryPageIndex's running page totals and both modes of locatePage at story
 * boundaries.
 */
package com.ixlelio.openbible.theword2.util;

import static org.junit.Assert.assertEquals;

import com.ixlelio.openbible.theword2.bean.Story;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StoryPageIndexTest {
	// stories of 3, 2 and 4 pages
	private final List<Story> stories = GsonParse.getObjListResult(
			"[{'pages':[{},{},{}]},{'pages':[{},{}]},{'pages':[{},{},{},{}]}]");

	private static void assertAt(int story, int page, Map<String, Integer> at) {
		assertEquals(story, at.get("story").intValue());
		assertEquals(page, at.get("page").intValue());
	}

	/** Forward and goToPage (not cumulative): flat index 3 is the second story's title page. */
	@Test
	public void runningTotalsAndForwardLookupAtAStoryBoundary() {
		// The running totals are 3, 3+2=5 and 5+4=9.
		assertEquals(Arrays.asList(3, 5, 9), StoryPageIndex.computeCumulativePages(stories));
		assertAt(0, 2, StoryPageIndex.locatePage(2, stories, false));
		// In forward mode, index 3 equals the first total, so it starts story 1 at page 0.
		// Likewise, index 5 starts story 2 at page 0.
		assertAt(1, 0, StoryPageIndex.locatePage(3, stories, false));
		assertAt(2, 0, StoryPageIndex.locatePage(5, stories, false));
	}

	/** Backward (cumulative): a boundary index counts as one past the earlier story's last page. */
	@Test
	public void backwardLookupAtAStoryBoundary() {
		// In backward mode, index 3 stays in story 0 as page 3, one past its pages 0 to 2. Index 5
		// likewise becomes story 1, page 2.
		assertAt(0, 3, StoryPageIndex.locatePage(3, stories, true));
		assertAt(1, 1, StoryPageIndex.locatePage(4, stories, true));
		assertAt(1, 2, StoryPageIndex.locatePage(5, stories, true));
	}
}
