/*
 * Drives DownActivity's language-pack list with real touch events under Robolectric, against the
 * HTTP backend that TestHost starts on a free port. setUp resets the DownloadFileDao and
 * DownloadQueue singletons and fixes the Spanish archive and folder paths and the "openbible"
 * preferences. placeActivePack writes the state a finished download and unpack leave behind, and
 * the tests call it before open() so the activity starts with that pack in place. Each test swipes
 * or taps rows through drag, idles the main looper so posted work and dialogs run, and then checks
 * files, DAO records, preferences and view visibility.
 */
package com.ixlelio.openbible.theword2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.TestHost;
import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.bean.DownloadInfo;
import com.ixlelio.openbible.theword2.download.DownloadFileDao;
import com.ixlelio.openbible.theword2.download.DownloadQueue;
import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.SwipeCallback;
import com.ixlelio.openbible.theword2.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SwipeDeleteJobsTest {
	private BackendStub backend;
	/**
	 * The pack URL the records are keyed by; the deletion checks use it to look up DownloadQueue
	 * ranges.
	 */
	private String url;
	private File archive;
	private File folder;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// the DAOs keep the first context they are given: give them this test's
		ReflectionHelpers.setStaticField(DownloadFileDao.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadQueue.class, "instance", null);
		backend = TestHost.startBackend();
		// The backend binds port 0, so the real port is known only after it starts and the URL is
		// rebuilt for each test.
		url = "http://127.0.0.1:" + backend.getPort() + "/packs/Spanish.zip";
		// archive and folder both sit in StoragePaths.getDownloadDir(); a Yes in the delete dialog
		// must remove both, and a Cancel must leave both.
		archive = new File(StoragePaths.getDownloadDir(), "Spanish.zip");
		folder = new File(StoragePaths.getDownloadDir(), "Spanish");
		// The app also writes the active language to this "openbible" preferences file, so the
		// tests both seed and read it here.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("openbible", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		backend.stop();
		// The openbible.backend property is cleared when the server stops, so the next test does
		// not start with this run's setting.
		System.clearProperty("openbible.backend");
	}

	/** Spanish downloaded, unpacked and active, as DownloadTask2 leaves it. */
	private void placeActivePack() throws Exception {
		Files.write(archive.toPath(), new byte[] {1, 2, 3});
		folder.mkdirs();
		// book.json is copied from the backend's own data folder, so the versionId stored with the
		// record equals the one GetLanguages reports for Spanish.
		Files.copy(new File(backend.dataDir, "Spanish/book.json").toPath(), new File(folder, "book.json").toPath());
		String version = new Gson().fromJson(Files.readString(new File(folder, "book.json").toPath()), JsonObject.class)
				.get("versionId").getAsString();
		AppContent pack = new AppContent("Spanish", url, version, "published");
		// FINISHED, 100 percent and UNZIP_FINISHED together describe a pack that is fully
		// downloaded and unpacked.
		pack.setStatus(AppContent.Status.FINISHED);
		pack.setDownloadPercent(100);
		pack.setUzipStatus(AppContent.UzipStatus.UNZIP_FINISHED);
		Context context = RuntimeEnvironment.getApplication();
		DownloadFileDao.getInstance(context).insert(pack);
		DownloadInfo range = new DownloadInfo();
		range.setUrl(url);
		range.setDownloadLength(3);
		range.setDownloadSuccess(1);
		DownloadQueue.getInstance(context).saveDownloadInfo(range);
		// commit() writes synchronously, so the active language is stored before open() builds the
		// activity. apply() could still be pending at that point.
		prefs.edit().putString("unzip_status0", "UNZIP_FINISHED").putString("language_name", "Spanish")
				.putString("language_path", folder.getPath()).commit();
	}

	private static DownActivity open() {
		DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
		// The adapter is assigned after setup() returns, so the test polls until it exists. The
		// 100 ms idle then runs the work the list has posted.
		TestHost.await(() -> activity.adapter != null);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/** Dispatches a press at fromX on that list row moving to toX; fromX == toX is a tap. */
	private static void drag(DownActivity activity, int child, float fromX, float toX) {
		View row = activity.listView.getChildAt(child);
		// The gesture runs along the row's vertical middle so every event lands inside that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// A single MOVE at the midpoint carries the horizontal travel. For example, a width of 480
		// dragged from 470 to 10 moves through 240. When fromX equals toX there is no travel at
		// all.
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		// The one-second idle lets any posted open or close work and click handling finish before
		// the caller inspects the views.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The first pack's Delete item, after a right-to-left swipe on its row. */
	private static TextView swipeToDelete(DownActivity activity) {
		int width = activity.listView.getWidth();
		// Child 1 is the first pack's row. The swipe listener reports it as position 0, as the
		// event list in the last test shows.
		drag(activity, 1, width - 10, 10);
		return (TextView) ((ViewGroup) ((ViewGroup) activity.listView.getChildAt(1)).getChildAt(1)).getChildAt(0);
	}

	/** Swipe the active pack's row → red Delete → Yes: files and records gone, row pending, English active. */
	@Test
	public void swipeDeleteYesRemovesTheActivePackAndRestoresEnglish() throws Exception {
		placeActivePack();
		DownActivity activity = open();
		// The English check mark starts hidden because placeActivePack made Spanish the active
		// language.
		assertEquals(View.INVISIBLE, activity.englishSelectIcon.getVisibility());
		TextView delete = swipeToDelete(activity);
		assertTrue(delete.isShown());
		assertEquals("Delete", delete.getText().toString());
		assertEquals(Color.RED, ((ColorDrawable) delete.getBackground()).getColor());

		delete.performClick();
		// Idling after the click lets the confirmation AlertDialog show, so getLatestAlertDialog
		// finds it.
		shadowOf(getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This second idle runs the deletion that the positive button started, before any file or
		// record is checked.
		shadowOf(getMainLooper()).idle();
		assertFalse(archive.exists() || folder.exists());
		assertTrue(DownloadFileDao.getInstance(activity).findAll().isEmpty());
		assertTrue(DownloadQueue.getInstance(activity).getDownloadInfos(url).isEmpty());
		// After the delete the row stays in the list, but its status falls back to PENDING.
		assertEquals(AppContent.Status.PENDING, activity.appContents.get(0).getStatus());
		assertEquals("English", prefs.getString("language_name", null));
		assertNull(prefs.getString("language_path", null));
		assertEquals(View.VISIBLE, activity.englishSelectIcon.getVisibility());
		// The swipe menu is closed again once the delete has run.
		assertFalse(delete.isShown());
	}

	/** Cancel in the delete dialog leaves the pack, its records and the active language as they were. */
	@Test
	public void cancelInTheDeleteDialogKeepsThePack() throws Exception {
		placeActivePack();
		DownActivity activity = open();
		swipeToDelete(activity).performClick();
		shadowOf(getMainLooper()).idle();
		// The negative button is Cancel. Every check that follows compares against exactly what
		// placeActivePack wrote.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(archive.exists() && folder.exists());
		assertEquals(1, DownloadFileDao.getInstance(activity).findAll().size());
		assertEquals(1, DownloadQueue.getInstance(activity).getDownloadInfos(url).size());
		assertEquals(AppContent.Status.FINISHED, activity.appContents.get(0).getStatus());
		assertEquals("Spanish", prefs.getString("language_name", null));
	}

	/** The English row selects English again, clears language_path and unchecks the pack. */
	@Test
	public void englishRowSelectsEnglishAgain() throws Exception {
		placeActivePack();
		DownActivity activity = open();
		// The check image sits in the content part of the pack's row and starts visible because
		// Spanish is active.
		View check = ((ViewGroup) activity.listView.getChildAt(1)).getChildAt(0).findViewById(R.id.image);
		assertEquals(View.VISIBLE, check.getVisibility());
		activity.findViewById(R.id.english_layout).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("English", prefs.getString("language_name", null));
		assertNull(prefs.getString("language_path", null));
		assertEquals(View.VISIBLE, activity.englishSelectIcon.getVisibility());
		assertEquals(View.INVISIBLE, check.getVisibility());
	}

	/** A sideways swipe opens a row's menu without clicking it; a tap on another row closes it and clicks that row; a swipe back closes. */
	@Test
	public void swipeOpensTheMenuWhileATapStillClicksTheRow() throws Exception {
		// No pack is placed here: only the order of row gestures and listener calls is under test.
		DownActivity activity = open();
		List<String> events = new ArrayList<>();
		activity.listView.setOnItemClickListener((parent, view, position, id) -> events.add("click " + position));
		activity.listView.setOnSwipeListener(new SwipeCallback() {
			public void onSwipeOpened(int position) {
				events.add("open " + position);
			}

			public void onSwipeClosed(int position) {
				events.add("close " + position);
			}
		});
		int width = activity.listView.getWidth();
		assertTrue(swipeToDelete(activity).isShown());
		// A tap at x=20 on another row while row 0's menu is open first reports "close 0" and then
		// "click 2". Click positions count the list's first row, while swipe positions start at
		// the first pack, which is why this same row swipes open as 1.
		drag(activity, 2, 20, 20);
		drag(activity, 2, width - 10, 10);
		// Dragging 5 px to the right on the open row closes its menu, which gives the final "close
		// 1".
		drag(activity, 2, width - 10, width - 5);
		assertEquals(List.of("open 0", "close 0", "click 2", "open 1", "close 1"), events);
	}
}
