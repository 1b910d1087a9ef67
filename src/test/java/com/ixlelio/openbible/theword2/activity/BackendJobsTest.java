package com.ixlelio.openbible.theword2.activity;

import static android.os.Looper.getMainLooper;
import static com.ixlelio.openbible.theword2.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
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

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	private BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = TestHost.startBackend();
	}

	@After
	public void stopBackend() {
		backend.stop();
		System.clearProperty("openbible.backend");
		BitmapCache.cachedLogo = null;
	}

	/** J10: the language list shows the backend's packs; with the backend gone, "Language download failed" and OK clears the list. */
	@Test
	public void languageListComesFromTheBackendAndAFailedLoadShowsTheErrorDialog() throws Exception {
		ActivityController<DownActivity> controller = Robolectric.buildActivity(DownActivity.class).setup();
		DownActivity activity = controller.get();
		await(() -> activity.adapter != null);
		String[] names = {"Spanish", "Vietnamese"};
		assertEquals(names.length, activity.adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			TextView name = activity.adapter.getView(i, null, activity.listView).findViewById(R.id.name);
			assertEquals(names[i], name.getText().toString());
		}

		backend.stop();
		controller.pause().resume();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Language download failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, activity.adapter.getCount());
	}

	/** J17: with a downloaded language active, the sponsor page fetches its logo, shows it and saves it. */
	@Test
	public void sponsorPageShowsTheLogoOfTheActiveLanguageAndSavesIt() throws Exception {
		File pack = new File(StoragePaths.rootPath, "Vietnamese");
		pack.mkdirs();
		Files.copy(new File(backend.dataDir, "Vietnamese/book.json").toPath(), new File(pack, "book.json").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("openbible", Context.MODE_PRIVATE).edit().putString("language_name", "Vietnamese")
				.putString("language_path", pack.getPath()).putString("book_id", "2").commit();
		BitmapCache.cachedLogo = null;
		File saved = new File(StoragePaths.rootPath + "/Vietnamese.jpg");
		saved.delete();

		StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		activity.viewPager.setCurrentItem(1);
		await(() -> BitmapCache.cachedLogo != null);
		assertSame(BitmapCache.cachedLogo, ((BitmapDrawable) activity.sponsorPage.getDrawable()).getBitmap());
		assertTrue(saved.length() > 0);
	}
}
