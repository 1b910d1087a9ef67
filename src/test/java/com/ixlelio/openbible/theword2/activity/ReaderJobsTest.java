/*
 * Checks TurnPageActivity, the page-turning reader, and how the stories pager opens it. Each test
 * loads the bundled BibleBook2.json in English as the expected book, so the screen is compared
 * with that book's titles and page texts. Private fields of bookReader and pageFlipView are read
 * by reflection. Taps are played as touch events with drawn frames, so each turn's animation runs
 * to its end.
 */
package com.ixlelio.openbible.theword2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.TestHost;
import com.ixlelio.openbible.theword2.bean.Story;
import com.ixlelio.openbible.theword2.util.StoryJsonReader;
import com.ixlelio.openbible.theword2.widget.StoryPageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	private List<Story> book;

	@Before
	public void setUp() {
		TestHost.giveMediaInfo();
		// Story i of this list maps to reader page indexes as the tests show: book 0 covers
		// pageIndex 1 to 3, book 1 starts at 4 and book 2 at 7.
		book = StoryJsonReader.loadStories(RuntimeEnvironment.getApplication(), "BibleBook2.json", "english");
	}

	private static TurnPageActivity openReader(Intent intent) {
		TurnPageActivity reader = Robolectric.buildActivity(TurnPageActivity.class, intent).setup().get();
		// Idling runs work posted during setup before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	private static Intent readerAt(int page) {
		return new Intent(RuntimeEnvironment.getApplication(), TurnPageActivity.class).putExtra("pageIndex", page);
	}

	private static String text(TurnPageActivity reader, String view) {
		// Fields are looked up by name string, so renaming one fails here only at run time.
		return ((TextView) ReflectionHelpers.getField(reader.bookReader, view)).getText().toString();
	}

	private static Bitmap image(TurnPageActivity reader) {
		ImageView image = ReflectionHelpers.getField(reader.bookReader, "storyImage");
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** A tap on the reader at x, as a fraction of its width, drawn as frames until the turn ends. */
	private static void tap(TurnPageActivity reader, float x) {
		// x is a fraction of the width: 0.75 taps the right half and 0.25 the left; y is the
		// middle of the content height.
		float px = reader.pageFlipView.getWidth() * x, py = reader.contentHeight / 2f;
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		// A 10 px move with a drawn frame between down and up gives the page view a drag to draw
		// before the release.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, px - 10, py, 0));
		frame(reader);
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, px - 10, py, 0));
		// 450 ms of idling lets the turn finish before the last frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		frame(reader);
		// After every tap, the activity's page index and the flip view's must agree.
		assertEquals(reader.pageIndex, ReflectionHelpers.getField(reader.pageFlipView, "pageIndex"));
	}

	private static void frame(TurnPageActivity reader) {
		View decor = reader.getWindow().getDecorView();
		// Drawing the decor into a throwaway bitmap runs the draw pass a real screen would run.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Book 3's title on the content page opens the reader at its title page. */
	@Test
	public void bookTitleOpensTheReaderAtThatBooksTitlePage() {
		StoriesActivity stories = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		// Page 2 of the pager is the content page; book 3's title is expected to open pageIndex 7.
		stories.pages.get(2).findViewById(R.id.book3).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TurnPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("pageIndex", 0));
		TurnPageActivity reader = openReader(started);
		assertEquals(7, reader.pageIndex.intValue());
		assertEquals(book.get(2).getName(), text(reader, "titleText"));
	}

	/** A left fling on the last intro page opens the reader at page 1. */
	@Test
	public void leftFlingOnTheLastIntroPageOpensTheReader() {
		StoriesActivity stories = Robolectric.buildActivity(StoriesActivity.class).setup().get();
		stories.viewPager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The fling runs leftward from x 300 to x 50, with an x velocity of -2000.
		stories.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0), -2000, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TurnPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("pageIndex", 0));
		assertEquals(book.get(0).getName(), text(openReader(started), "titleText"));
	}

	/** Right-half taps turn forward, left-half taps back; text and image follow; the last page stops. */
	@Test
	public void tapsTurnPagesForwardAndBackAndStopAtTheLastPage() {
		TurnPageActivity reader = openReader(readerAt(1));
		tap(reader, 0.75f);
		assertEquals(2, reader.pageIndex.intValue());
		// In book 0, pageIndex n shows page n-1 of the story, so pageIndex 2 shows page 1.
		assertEquals(book.get(0).getPages().get(1).getContent(), text(reader, "descriptionText"));
		Bitmap first = image(reader);
		tap(reader, 0.75f);
		assertEquals(3, reader.pageIndex.intValue());
		assertEquals(book.get(0).getPages().get(2).getContent(), text(reader, "descriptionText"));
		// The pixel at (160,150) must differ between pageIndex 2 and 3, proving the image changed
		// along with the text.
		assertNotEquals(first.getPixel(160, 150), image(reader).getPixel(160, 150));
		tap(reader, 0.75f);
		assertEquals(book.get(1).getName(), text(reader, "titleText"));
		// Two back taps from book 1's title at pageIndex 4 land on pageIndex 2.
		tap(reader, 0.25f);
		tap(reader, 0.25f);
		assertEquals(2, reader.pageIndex.intValue());
		assertEquals(book.get(0).getPages().get(1).getContent(), text(reader, "descriptionText"));

		TurnPageActivity last = openReader(readerAt(reader.lastPage));
		// A forward tap on the last page leaves the index unchanged and shows the last-page toast.
		tap(last, 0.75f);
		assertEquals(reader.lastPage, last.pageIndex.intValue());
		assertEquals(last.getString(R.string.last_page_reminder), ShadowToast.getTextOfLatestToast());
	}

	/** Narration starts unless the audio setting is on; back, then OK, closes the reader. */
	@Test
	public void narrationFollowsTheAudioSettingAndBackOkCloses() {
		TurnPageActivity reader = openReader(readerAt(2));
		// 600 ms lets narration start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// mediaPlayer is a static field, so each check reads the player left by the reader opened
		// last.
		assertTrue(StoryPageView.mediaPlayer.isPlaying());
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());

		// Setting audio to true in israte is expected to keep narration from starting.
		RuntimeEnvironment.getApplication().getSharedPreferences("israte", Context.MODE_PRIVATE).edit()
				.putBoolean("audio", true).commit();
		openReader(readerAt(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(StoryPageView.mediaPlayer.isPlaying());
	}

	/** A pack page whose image is missing from the pack's folder shows the bundled one. */
	@Test
	public void packPageImageFallsBackToTheBundledOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File pack = new File(app.getFilesDir(), "pack");
		pack.mkdirs();
		// The pack's book names story-1.png, which the pack folder lacks, so the reader must fall
		// back; the text swap proves the pack's JSON was read.
		String json = StoryJsonReader.readAssetText(app, "BibleBook2.json").replace("story_01.jpg", "story-1.png")
				.replace("In the beginning", "Pack text");
		Files.write(new File(pack, "book.json").toPath(), json.getBytes("UTF-8"));
		app.getSharedPreferences("openbible", Context.MODE_PRIVATE).edit().putString("language_name", "Vietnamese")
				.putString("language_path", pack.getPath()).commit();
		TurnPageActivity reader = openReader(readerAt(2));
		assertTrue(text(reader, "descriptionText").startsWith("Pack text"));
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The pixel comparison only holds if the bundled image is decoded in the same
		// configuration as the one shown, here RGB_565.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bundled = BitmapFactory.decodeStream(app.getResources().openRawResource(R.raw.story_01), null, opt);
		assertEquals(bundled.getPixel(160, 150), image(reader).getPixel(160, 150));
	}
}
