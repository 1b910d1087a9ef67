/*
 * Checks the app's start path under Robolectric. The launch intent the package manager builds from
 * the manifest must name StoriesActivity. A fully set-up StoriesActivity must hold a three-page
 * pager whose third page shows, in order, the names of the first ten stories that StoryJsonReader
 * loads from BibleBook2.json for "english".
 */
package com.ixlelio.openbible.theword2.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.bean.Story;
import com.ixlelio.openbible.theword2.util.StoryJsonReader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	/** The manifest's launcher shows splash, prayer and the book list with the bundled book's ten titles. */
	@Test
	public void launcherShowsThePagerWithTheTenBookTitles() {
		// getLaunchIntentForPackage gives null when no activity is declared as launcher, so a
		// missing launcher entry fails here with a NullPointerException rather than at the
		// assertion.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent().getClassName();
		assertEquals(StoriesActivity.class.getName(), launcher);

		StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		assertEquals(3, activity.viewPager.getAdapter().getCount());
		// Index 2 is the pager's third page, the one that holds the book list.
		View content = activity.pages.get(2);
		List<Story> book = StoryJsonReader.loadStories(activity, "BibleBook2.json", "english");
		int[] titles = {R.id.book1, R.id.book2, R.id.book3, R.id.book4, R.id.book5, R.id.book6, R.id.book7,
				R.id.book8, R.id.book9, R.id.book10};
		// The size is checked before the loop, so a short book fails on the count instead of on an
		// IndexOutOfBoundsException inside the loop.
		assertEquals(10, book.size());
		// titles[i] is the view that must show story i, so book.get(0) is matched against
		// R.id.book1.
		for (int i = 0; i < 10; i++) {
			assertEquals(book.get(i).getName(), ((TextView) content.findViewById(titles[i])).getText().toString());
		}
	}
}
