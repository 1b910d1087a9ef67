/*
 * Checks the screens that talk to the backend: the language list in DownActivity and the sponsor
 * logo on the stories pager. Each test gets a fresh BackendStub. The teardown stops it, clears the
 * address property and drops the static cached logo, so no test sees another test's server or
 * image. Waits go through TestHost.await, not fixed sleeps.
 */
package com.ixlelio.openbible.theword2.activity;

import static android.os.Looper.getMainLooper;
import static com.ixlelio.openbible.theword2.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.TestHost;
import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.BitmapCache;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	/**
	 * Set before each test; its dataDir supplies the book.json that the sponsor tests copy into a
	 * pack folder.
	 */
	private BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = TestHost.startBackend();
	}

	@After
	public void stopBackend() {
		backend.stop();
		System.clearProperty("openbible.backend");
		// cachedLogo is static and outlives the activity, so it is cleared here; otherwise the
		// next sponsor test could pass on this test's bitmap.
		BitmapCache.cachedLogo = null;
	}

	/** The language list shows the backend's packs; with the backend gone, "Language download failed" and OK clears the list. */
	@Test
	public void languageListComesFromTheBackendAndAFailedLoadShowsTheErrorDialog() throws Exception {
		ActivityController<DownActivity> controller = Robolectric.buildActivity(DownActivity.class).setup();
		DownActivity activity = controller.get();
		// The adapter appears only once the list has arrived, so a non-null adapter marks the
		// first load as done.
		await(() -> activity.adapter != null);
		// Expected names in the order the backend lists the packs.
		String[] names = {"Spanish", "Vietnamese"};
		assertEquals(names.length, activity.adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			TextView name = activity.adapter.getView(i, null, activity.listView).findViewById(R.id.name);
			assertEquals(names[i], name.getText().toString());
		}

		// Stopping the server and then pausing and resuming the activity makes it reload against
		// an address that no longer answers.
		backend.stop();
		controller.pause().resume();
		// Both conditions are checked because an earlier dialog can be the latest one before the
		// failure arrives.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Language download failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The test expects OK on the failure dialog to empty the list.
		assertEquals(0, activity.adapter.getCount());
	}

	/** A second resume before the list arrives leaves no loading dialog open; destroy stops the download broadcasts. */
	@Test
	public void languageListLeavesNoDialogOrReceiverBehind() {
		// Pausing and resuming right after setup starts a second load while the first may still be
		// pending.
		ActivityController<DownActivity> controller = Robolectric.buildActivity(DownActivity.class).setup().pause().resume();
		await(() -> controller.get().adapter != null);
		// Every dialog shown during both loads must be closed by now; one left showing would mean
		// a loading dialog was lost between the loads.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		controller.pause().stop().destroy();
		// After destroy, no receiver may remain registered for the download_msg broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.ixlelio.openbible.theword2.download_msg")).isEmpty());
	}

	/** With a downloaded language active, the sponsor page fetches its logo, shows it and saves it. */
	@Test
	public void sponsorPageShowsTheLogoOfTheActiveLanguageAndSavesIt() throws Exception {
		// The logo is expected under the storage root as the language name plus ".jpg". Deleting
		// it first means the size check proves that this run wrote it.
		File saved = new File(StoragePaths.rootPath + "/Vietnamese.jpg");
		saved.delete();
		showSponsorPage(new File(StoragePaths.rootPath, "Vietnamese"));
		assertTrue(saved.length() > 0);
	}

	/** With no folder to save it in, the fetched logo is still shown. */
	@Test
	public void logoThatCannotBeSavedIsStillShown() throws Exception {
		// Removing the storage root and using a temp pack folder leaves no place to save the logo;
		// passing means the logo is still displayed.
		BitmapCache.deleteFile(new File(StoragePaths.rootPath));
		showSponsorPage(Files.createTempDirectory("pack").toFile());
	}

	/**
	 * Makes pack the active downloaded language by copying Vietnamese book.json into it and
	 * storing its name, path and book_id "2". It clears the cached logo, opens the stories on page
	 * 1 and waits for the fetch.
	 */
	private void showSponsorPage(File pack) throws Exception {
		pack.mkdirs();
		Files.copy(new File(backend.dataDir, "Vietnamese/book.json").toPath(), new File(pack, "book.json").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("openbible", Context.MODE_PRIVATE).edit().putString("language_name", "Vietnamese")
				.putString("language_path", pack.getPath()).putString("book_id", "2").commit();
		BitmapCache.cachedLogo = null;

		StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		activity.viewPager.setCurrentItem(1);
		await(() -> BitmapCache.cachedLogo != null);
		// assertSame ties the shown bitmap to the cached one, proving the page displays exactly
		// the fetched logo.
		assertSame(BitmapCache.cachedLogo, ((BitmapDrawable) activity.sponsorPage.getDrawable()).getBitmap());
	}
}
