/*
 * Tests the download bookkeeping directly, without any network traffic. DownloadQueue keeps one
 * progress record per task id and URL. An AppContent keeps its unzip state through a Parcel round
 * trip. DownloadTask2 unpacks the archive only after every range has reported -3 and the
 * downloaded length equals the file length. The queue singleton is reset through reflection, and
 * the task's package-private counters are set by ranges() instead of by a real download.
 */
package com.ixlelio.openbible.theword2.storage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Parcel;

import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.bean.DownloadInfo;
import com.ixlelio.openbible.theword2.download.DownloadQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	/** A range's progress is inserted, updated by task and url, found, and deleted by url alone. */
	@Test
	public void queueSavesUpdatesFindsAndDeletesRanges() {
		// The singleton keeps the first context it was given, so it is cleared to bind the queue
		// to this test's application.
		ReflectionHelpers.setStaticField(DownloadQueue.class, "instance", null);
		DownloadQueue queue = DownloadQueue.getInstance(RuntimeEnvironment.getApplication());
		queue.saveDownloadInfo(info(0, 10, 0, "u"));
		queue.saveDownloadInfo(info(1, 5, 1, "u"));
		queue.saveDownloadInfo(info(0, 20, 0, "v"));
		// Task 0 with url "u" already exists, so this call updates that record (length 30, success
		// 1) instead of adding a third one for "u".
		queue.saveDownloadInfo(info(0, 30, 1, "u"));
		assertEquals(2, queue.getDownloadInfos("u").size());
		assertEquals(30, queue.getDownloadInfo(0, "u").getDownloadLength());
		assertEquals(1, queue.getDownloadInfo(0, "u").getDownloadSuccess());
		// Task id 2 was never saved under "u", so the lookup gives null.
		assertNull(queue.getDownloadInfo(2, "u"));
		queue.deleteByUrl("u");
		assertTrue(queue.getDownloadInfos("u").isEmpty());
		// deleteByUrl removes only the records for "u"; the "v" record with length 20 stays.
		assertEquals(20, queue.getDownloadInfo(0, "v").getDownloadLength());
	}

	/** -3 from each complete range: one unpack, after the last range and only with every byte in. */
	/** The download broadcast's parcel carries the pack's unzip state. */
	@Test
	public void parcelKeepsTheUnzipState() {
		AppContent content = new AppContent("Spanish", "u", "1", "published");
		content.setUzipStatus(AppContent.UzipStatus.UNZIP_FINISHED);
		Parcel parcel = Parcel.obtain();
		content.writeToParcel(parcel, 0);
		// The parcel is rewound to its start; otherwise createFromParcel would read from the end
		// of the written data.
		parcel.setDataPosition(0);
		assertEquals(AppContent.UzipStatus.UNZIP_FINISHED, AppContent.CREATOR.createFromParcel(parcel).getUzipStatus());
	}

	@Test
	public void unpackRunsOnceAfterTheLastRangeReportsItComplete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File zip = new File(StoragePaths.getDownloadDir(), "Pack.zip");
		// A real one-entry zip is written, so a successful unpack leaves Pack/book.json behind.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("book.json"));
			out.write("{}".getBytes());
		}
		// a range recorded complete without all its bytes (its IOException path): no unpack
		DownloadTask2 task = ranges(app, zip.length() - 1, zip.length());
		// All three ranges report -3, yet downloadedLength is one byte short, so no unzip status
		// may be recorded.
		for (int i = 0; i < 3; i++) {
			task.updateProgress(-3);
		}
		assertNull(app.getSharedPreferences("openbible", 0).getString("unzip_status0", null));

		task = ranges(app, zip.length(), zip.length());
		task.updateProgress(-3);
		task.updateProgress(-3);
		// After two of the three completions the Pack folder must not exist yet.
		assertFalse(new File(StoragePaths.getDownloadDir(), "Pack").exists());
		task.updateProgress(-3);
		// The unpack result is checked only after the main looper idles, so work that the third
		// completion posted has run.
		shadowOf(getMainLooper()).idle();
		assertEquals("UNZIP_FINISHED", app.getSharedPreferences("openbible", 0).getString("unzip_status0", null));
		assertTrue(new File(StoragePaths.getDownloadDir(), "Pack/book.json").isFile());
		// Exactly one broadcast shows that the unpack happened once and was announced once.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	private static DownloadTask2 ranges(Application app, long downloaded, long length) {
		DownloadTask2 task = new DownloadTask2(app, new AppContent("Pack", "http://h/packs/Pack.zip", "1", "p"), 0);
		task.downloadedLength = downloaded;
		task.fileLength = length;
		// Three ranges, so the third -3 call is the one that may trigger the unpack.
		task.rangeCount = 3;
		return task;
	}

	private static DownloadInfo info(int taskId, long length, int success, String url) {
		DownloadInfo info = new DownloadInfo();
		info.setTaskId(taskId);
		info.setDownloadLength(length);
		info.setDownloadSuccess(success);
		info.setUrl(url);
		return info;
	}
}
