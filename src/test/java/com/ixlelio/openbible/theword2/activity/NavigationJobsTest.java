/*
 * Checks navigation between screens: the stories pager's back handling, the info, settings and
 * language screens, and the rate prompt run by RatePopup. Started activities are read from the
 * application shadow's queue, one per call. Stored choices are read straight from the openbible
 * and israte preferences. Only the splash test starts BackendStub, because only the online
 * language list needs it.
 */
package com.ixlelio.openbible.theword2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.TestHost;
import com.ixlelio.openbible.theword2.util.RatePopup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

/** The stories pager's navigation and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
	/**
	 * Robolectric gives each test a new application, so reading it once per test instance is
	 * enough.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private String nextStarted() {
		// Pops the next started activity; with none queued, getComponent is called on null and the
		// test fails with a NullPointerException.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private static void back(Activity activity) {
		// Calls onKeyDown directly, so only the activity's own back handling runs, not the
		// framework's dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Lets the pager's scroll run its course, as the screen's draw passes do. */
	private static void settle(StoriesActivity stories) {
		// Twenty steps of 50 ms advance the clock by one second, while computeScroll moves the
		// scroller forward, since nothing draws the pager in a test.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			stories.viewPager.computeScroll();
		}
	}

	@Test
	public void backReturnsToTheFirstPageAndTwiceOnItExits() {
		StoriesActivity stories = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		stories.viewPager.setCurrentItem(2);
		settle(stories);
		assertEquals(2, stories.currentPage);
		// The test expects back on page 2 to return to page 0, not to page 1.
		back(stories);
		settle(stories);
		assertEquals(0, stories.currentPage);

		stories.viewPager.setCurrentItem(2);
		settle(stories);
		// content_back asks first; OK in its dialog returns to page 0.
		stories.pages.get(2).findViewById(R.id.content_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(stories);
		assertEquals(0, stories.currentPage);

		back(stories);
		// The first back on page 0 only shows the "press again" toast; the second back finishes
		// the activity.
		assertEquals(app.getString(R.string.pressAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(stories.isFinishing());
		back(stories);
		assertTrue(stories.isFinishing());
	}

	@Test
	public void infoButtonShowsTheInfoPageAndDoneClosesIt() {
		StoriesActivity stories = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		stories.pages.get(0).findViewById(R.id.image_info).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

		// The same intent is passed on, so InfoActivity is built as the stories screen started it.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		WebView page = info.findViewById(R.id.info_webview);
		assertEquals("file:///android_asset/info.html", shadowOf(page).getLastLoadedUrl());
		info.findViewById(R.id.info_done).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void settingsShowTheLanguageKeepTheAudioSwitchAndLeadOn() {
		prefs("openbible").edit().putString("language_name", "Vietnamese").commit();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Vietnamese", ((TextView) setting.findViewById(R.id.setting_selected_language)).getText().toString());

		setting.findViewById(R.id.setting_select_language).performClick();
		// The language list is opened with "setting" recorded in from, so it knows where it was
		// called from.
		assertEquals("setting", prefs("openbible").getString("from", null));
		assertEquals(DownActivity.class.getName(), nextStarted());

		((ToggleButton) setting.findViewById(R.id.audio_switch)).performClick();
		// The switch click alone writes nothing: audio is still false until done stores it as
		// true.
		assertFalse(prefs("israte").getBoolean("audio", false));
		setting.findViewById(R.id.setting_done).performClick();
		assertTrue(prefs("israte").getBoolean("audio", false));
		assertEquals(StoriesActivity.class.getName(), nextStarted());

		// the back key, pressed and released, opens the stories once
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A press and a release together must open the stories only once, so no second activity is
		// queued.
		assertEquals(StoriesActivity.class.getName(), nextStarted());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void splashSelectLanguageOpensTheListWhoseDoneReturnsToTheStories() throws Exception {
		// DownActivity loads its list from the backend, so this test starts BackendStub and stops
		// it at the end.
		BackendStub backend = TestHost.startBackend();
		StoriesActivity stories = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		stories.pages.get(0).findViewById(R.id.splash_select_language).performClick();
		assertEquals("splash", prefs("openbible").getString("from", null));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DownActivity.class.getName(), intent.getComponent().getClassName());

		DownActivity down = Robolectric.buildActivity(DownActivity.class, intent).setup().get();
		TestHost.await(() -> down.adapter != null);
		down.findViewById(R.id.download_language_done).performClick();
		assertEquals(StoriesActivity.class.getName(), nextStarted());
		backend.stop();
	}

	@Test
	public void localLanguageChoiceIsKeptAndDoneOpensSettings() {
		DownFromLocalActivity local = Robolectric.buildActivity(DownFromLocalActivity.class).setup().get();
		View english = local.findViewById(R.id.english_select);
		View vietnamese = local.findViewById(R.id.vietnam_select);
		assertEquals(View.VISIBLE, english.getVisibility());

		// Each choice stores its name in language_name, shows its own tick and hides the other
		// one.
		local.findViewById(R.id.vietnam_layout).performClick();
		assertEquals("Vietnamese", prefs("openbible").getString("language_name", null));
		assertEquals(View.VISIBLE, vietnamese.getVisibility());
		assertEquals(View.GONE, english.getVisibility());

		local.findViewById(R.id.english_layout).performClick();
		assertEquals("English", prefs("openbible").getString("language_name", null));
		assertEquals(View.GONE, vietnamese.getVisibility());
		assertEquals(View.VISIBLE, english.getVisibility());

		local.findViewById(R.id.download_language_done).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted());
	}

	@Test
	public void ratePromptShowsOnTheFifthVisitAndStoresTheAnswer() {
		int[] buttons = {R.id.remind_me_later, R.id.no_thanks, R.id.rate_it_now};
		// Answers pair with buttons by index: remind later stores 1 in is_popup, and the other two
		// store 2.
		int[] answers = {1, 2, 2};
		for (int i = 0; i < buttons.length; i++) {
			// With in_num at 4 and is_popup at 0, building SettingActivity makes the fifth visit,
			// and the popup is shown within 600 ms.
			prefs("israte").edit().putInt("in_num", 4).putInt("is_popup", 0).commit();
			Robolectric.buildActivity(SettingActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());

			popup.getContentView().findViewById(buttons[i]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(answers[i], prefs("israte").getInt("is_popup", 0));
			// Remind later resets in_num to 0; the other buttons set it to 5.
			assertEquals(buttons[i] == R.id.remind_me_later ? 0 : 5, prefs("israte").getInt("in_num", -1));
		}
		// The test expects only rate it now to start an activity, a market link to the app's own
		// package.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void rateCounterSkipsAVisitAfterIsGoOrIsBack() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// Creating InfoActivity alone counts one visit.
		assertEquals(1, prefs("israte").getInt("in_num", 0));
		RatePopup popup = new RatePopup(info, new Handler(Looper.getMainLooper()));
		popup.setupPopup();

		// With is_go at 1, the next count is skipped and is_go is cleared, so only the call after
		// it adds one.
		prefs("israte").edit().putInt("is_go", 1).commit();
		popup.updateRateCounter();
		assertEquals(1, prefs("israte").getInt("in_num", 0));
		assertEquals(0, prefs("israte").getInt("is_go", 1));
		popup.updateRateCounter();
		assertEquals(2, prefs("israte").getInt("in_num", 0));

		// Saving a back state of false makes the next on-back count a skip that leaves is_back
		// false; the call after it counts.
		popup.saveBackState(false);
		popup.updateRateCounterOnBack();
		assertEquals(2, prefs("israte").getInt("in_num", 0));
		assertFalse(prefs("israte").getBoolean("is_back", true));
		popup.updateRateCounterOnBack();
		assertEquals(3, prefs("israte").getInt("in_num", 0));

		// At 5 the counter stops rising.
		prefs("israte").edit().putInt("in_num", 5).commit();
		popup.updateRateCounter();
		assertEquals(5, prefs("israte").getInt("in_num", 0));
	}
}
