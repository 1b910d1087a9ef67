/*
 * Runs one app screen under Robolectric from a plain main method and reports what it shows. main
 * hands the activity name to the JUnit run through a system property, because the runner creates
 * the test instance itself and passes it no arguments. run then starts BackendStub and resolves
 * the activity. It lets the main looper settle, then for each pager page prints the visible texts
 * and writes a PNG under target. The exit status is the failure count, so zero means every page
 * was captured.
 */
package com.ixlelio.openbible.theword2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendStub;

/**
 * The start command's host (not a test): runs the manifest's launcher activity, or the activity
 * named as the first argument, in Robolectric with the backend stand-in running, then prints the
 * texts on screen and saves a PNG of it (one per page where the screen is a pager).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// An empty value, not an absent property, marks "no name given", so run can call isEmpty
		// without a null check.
		System.setProperty("start.activity", args.length > 0 ? args[0] : "");
		int failures = 0;
		for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
			System.err.println(failure.getTrace());
			failures++;
		}
		// There is one test method, so the exit code is 0 on success and 1 on failure.
		System.exit(failures);
	}

	@Test
	public void run() throws Exception {
		// Media info has to be in place before the activity sets any MediaPlayer data source, or
		// Robolectric throws.
		TestHost.giveMediaInfo();
		BackendStub backend = TestHost.startBackend();
		String name = System.getProperty("start.activity");
		// With no name, the launcher activity is found by resolving a MAIN/LAUNCHER intent limited
		// to the app's own package.
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		} else if (!name.contains(".")) {
			name = "com.ixlelio.openbible.theword2.activity." + name;
		}
		// setup runs create, start and resume, so the window has a decor view to lay out and draw.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		settle();
		View screen = activity.getWindow().getDecorView();
		ViewPager pager = findPager(screen);
		// Without a pager the loop runs once; with one it runs once per adapter item.
		int pages = pager == null ? 1 : pager.getAdapter().getCount();
		for (int page = 0; page < pages; page++) {
			if (pager != null) {
				// Jumping without smooth scroll moves at once, and settle then lets the new page's
				// content load.
				pager.setCurrentItem(page, false);
				settle();
			}
			System.out.println("== " + activity.getClass().getSimpleName() + (pager == null ? "" : " page " + page));
			printTexts(screen);
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// For example, page 2 is written to target/screen-2.png, and a screen with no pager is
			// written to target/screen.png. Each run overwrites the previous files, and the target
			// directory must already exist.
			String file = "target/screen" + (pager == null ? "" : "-" + page) + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(picture: " + file + ")");
		}
		backend.stop();
	}

	/** Lets background loads (the language list, logos) come back and the screen lay out. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first search that returns the first ViewPager met in child order, or null when the
	 * tree holds none.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}

	/**
	 * A hidden or wholly off-screen view is skipped together with its whole subtree; non-empty
	 * TextView texts are printed in tree order.
	 */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
