/*
 * Drives DownActivity's pack download through taps on the list. Row 0's download is split into
 * three range tasks, which the tests catch through an executor hook so each one can be run,
 * skipped or cut off. Progress is read from AppContent status, the ranges saved by DownloadQueue,
 * the unzip_status0 preference and the files in the download folder. Each test begins with cleared
 * DAO singletons, so no ranges are saved, and with its own data copy.
 */
package com.ixlelio.openbible.theword2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixlelio.openbible.theword2.TestHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.TestHost;
import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.bean.DownloadInfo;
import com.ixlelio.openbible.theword2.bean.Story;
import com.ixlelio.openbible.theword2.download.DownloadFileDao;
import com.ixlelio.openbible.theword2.download.DownloadQueue;
import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.StoryJsonReader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Started per test; its dataDir holds the copy that the tests read and edit.
	 */
	private BackendStub stub;

	@Before
	public void setUp() throws Exception {
		// the DAOs keep the first context they are given: give them this test's
		ReflectionHelpers.setStaticField(DownloadFileDao.class, "instance", null);
		// setStaticField finds the field by the name "instance", so renaming it in either class
		// breaks this setup at run time.
		ReflectionHelpers.setStaticField(DownloadQueue.class, "instance", null);
		stub = TestHost.startBackend();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** A tap downloads the pack to FINISHED; a tap pauses after one range, the next resumes from it. */
	@Test
	public void tapDownloadsAndPauseResumesFromTheSavedRanges() throws Exception {
		DownActivity activity = open();
		AppContent pack = activity.appContents.get(0);
		List<Runnable> ranges = tapHoldingTheRanges(activity);
		// Running only the first range leaves the pack partway; the percent check shows one range
		// gives strictly between 0 and 100.
		ranges.get(0).run();
		await(() -> pack.getStatus() == AppContent.Status.DOWNLOADING);
		assertTrue(pack.getDownloadPercent() > 0 && pack.getDownloadPercent() < 100);
		tap(activity);
		ranges.get(1).run(); // cancelled by the pause: they fetch nothing
		ranges.get(2).run();
		assertEquals(AppContent.Status.PAUSED, pack.getStatus());
		// Clearing the list lets the wait below count only the tasks queued by the resume tap.
		ranges.clear();
		tap(activity);
		// The resume queues all three ranges again, including the one already saved.
		await(() -> ranges.size() == 3);
		ranges.get(0).run();
		// the range saved before the pause is neither fetched again nor unpacked
		assertEquals(AppContent.Status.WAITING, pack.getStatus());
		ranges.get(1).run();
		ranges.get(2).run();
		awaitDownloaded(pack);
		// The archive must equal the bytes the stub serves at the pack URL, proving the ranges
		// were joined in order with no gap or overlap.
		try (InputStream in = new URL(pack.getUrl()).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(archive(pack).toPath()));
		}
		// A finished download is not unpacked yet: the flag stays UNZIP_PENDING and there is no
		// pack folder.
		assertEquals("UNZIP_PENDING", prefs(activity).getString("unzip_status0", null));
		assertFalse(folder(pack).exists());
	}

	/** A tap on the finished row unpacks and selects it; the stories, started anew, list its titles. */
	@Test
	public void tapOnFinishedRowUnpacksAndSelectsThePack() throws Exception {
		DownActivity activity = open();
		AppContent pack = activity.appContents.get(0);
		unpack(activity, pack);
		assertTrue(new File(folder(pack), "book.json").isFile());
		// The header is child 0, so child 1 is row 0; its image is expected to show once the pack
		// is selected.
		await(() -> activity.listView.getChildAt(1).findViewById(R.id.image).getVisibility() == View.VISIBLE);
		assertEquals(pack.getName(), prefs(activity).getString("language_name", null));
		assertEquals(folder(pack).getPath(), prefs(activity).getString("language_path", null));

		StoriesActivity stories = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		// Expected titles come from the data copy's book.json read as "other_language", and the
		// first ten are compared.
		List<Story> book = StoryJsonReader.loadStories(stories,
				new File(stub.dataDir, pack.getName() + "/book.json").getPath(), "other_language");
		View content = null;
		// Keeps the last page that holds book1, which is the stories page listing the book titles.
		for (View page : stories.pages) {
			content = page.findViewById(R.id.book1) != null ? page : content;
		}
		int[] titles = {R.id.book1, R.id.book2, R.id.book3, R.id.book4, R.id.book5, R.id.book6,
				R.id.book7, R.id.book8, R.id.book9, R.id.book10};
		for (int i = 0; i < 10; i++) {
			assertEquals(book.get(i).getName(), ((TextView) content.findViewById(titles[i])).getText().toString());
		}
	}

	/** A finished row stays finished on the next visit; a new versionId resets it and deletes its files. */
	@Test
	public void finishedRowIsKeptUntilItsVersionChanges() throws Exception {
		DownActivity activity = open();
		unpack(activity, activity.appContents.get(0));
		// A second DownActivity checks that the FINISHED status survives a new visit.
		AppContent pack = open().appContents.get(0);
		assertEquals(AppContent.Status.FINISHED, pack.getStatus());

		File json = new File(stub.dataDir, pack.getName() + "/book.json");
		// The regex swaps the first versionId value, whatever it was, for "changed", so the next
		// visit sees a new version.
		Files.writeString(json.toPath(), Files.readString(json.toPath()).replaceFirst(
				"\"versionId\"\\s*:\\s*\"[^\"]*\"", "\"versionId\":\"changed\""));
		activity = open();
		pack = activity.appContents.get(0);
		// After a version change the row is expected back at PENDING, with archive and folder
		// deleted, the unzip flag reset and its status icon shown.
		assertEquals(AppContent.Status.PENDING, pack.getStatus());
		assertFalse(archive(pack).exists());
		assertFalse(folder(pack).exists());
		assertEquals("UNZIP_PENDING", prefs(activity).getString("unzip_status0", null));
		assertEquals(View.VISIBLE, activity.listView.getChildAt(1).findViewById(R.id.status_icon).getVisibility());
	}

	/** A failed connection leaves its range unfinished, so a later run fetches it again. */
	@Test
	public void rangeCutOffByTheNetworkIsSavedUnfinished() {
		DownActivity activity = open();
		AppContent pack = activity.appContents.get(0);
		List<Runnable> ranges = tapHoldingTheRanges(activity);
		// Stopping the server before the first range runs makes its connection fail.
		stub.stop();
		ranges.get(0).run();
		// A success value of 0 keeps range 0 marked unfinished in the queue, so a later run
		// fetches it again.
		assertEquals(0, DownloadQueue.getInstance(RuntimeEnvironment.getApplication()).getDownloadInfo(0, pack.getUrl()).getDownloadSuccess());
	}

	/** The saved language, second in the list, stays selected while its pack is not unpacked. */
	@Test
	public void savedLanguageIsKeptWhileItsPackIsUnfinished() {
		RuntimeEnvironment.getApplication().getSharedPreferences("openbible", 0).edit().putString("language_name", "Vietnamese").commit();
		DownActivity activity = open();
		assertEquals("Vietnamese", prefs(activity).getString("language_name", null));
		// The English tick stays hidden because the saved language is still the selected one.
		assertEquals(View.INVISIBLE, activity.englishSelectIcon.getVisibility());
	}

	private DownActivity open() {
		DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
		// Waits for the adapter and for child 1 being laid out, because tap clicks that child.
		await(() -> activity.adapter != null && activity.listView.getChildAt(1) != null);
		return activity;
	}

	/** Taps row 0, which is list position 1 under the header row. */
	private static void tap(DownActivity activity) {
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 0);
		shadowOf(getMainLooper()).idle();
	}

	/** Taps row 0 and keeps its three range tasks until the test runs them. */
	private static List<Runnable> tapHoldingTheRanges(DownActivity activity) {
		List<Runnable> ranges = new ArrayList<>();
		// The override stays in place for the rest of the test, so later taps also queue their
		// tasks into this same list.
		ShadowPausedAsyncTask.overrideExecutor(ranges::add);
		tap(activity);
		// Row 0 is expected to queue exactly three range tasks.
		await(() -> ranges.size() == 3);
		return ranges;
	}

	private static void awaitDownloaded(AppContent pack) {
		// Done only when the pack is FINISHED and all three saved ranges show success 1.
		await(() -> {
			List<DownloadInfo> saved = DownloadQueue.getInstance(RuntimeEnvironment.getApplication()).getDownloadInfos(pack.getUrl());
			return pack.getStatus() == AppContent.Status.FINISHED && saved.size() == 3
					&& saved.stream().allMatch(info -> info.getDownloadSuccess() == 1);
		});
	}

	private static void unpack(DownActivity activity, AppContent pack) {
		// The first tap downloads; the second tap, on the now finished row, unpacks it.
		tap(activity);
		awaitDownloaded(pack);
		tap(activity);
		await(() -> "UNZIP_FINISHED".equals(prefs(activity).getString("unzip_status0", null)));
	}

	private static SharedPreferences prefs(DownActivity activity) {
		return activity.getSharedPreferences("openbible", 0);
	}

	private static File archive(AppContent pack) {
		// The archive name is the URL's last segment; for example, a URL ending in "/Spanish.zip"
		// gives Spanish.zip in the download directory.
		return new File(StoragePaths.getDownloadDir(), pack.getUrl().substring(pack.getUrl().lastIndexOf('/') + 1));
	}

	private static File folder(AppContent pack) {
		// Strips a trailing ".zip", so ".../Spanish.zip" becomes ".../Spanish"; a name without
		// that ending maps to the archive path itself.
		return new File(archive(pack).getPath().replaceFirst("\\.zip$", ""));
	}
}
