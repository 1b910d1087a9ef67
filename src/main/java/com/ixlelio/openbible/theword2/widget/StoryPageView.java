/*
 * Produces bitmaps of story-book pages and plays their narration. Two layouts are inflated once, a
 * title page and a story page. goToPage, nextPage and previousPage turn a flat page number into a
 * story and page index through StoryPageIndex, fill the matching layout, begin preparing its audio
 * and set showingTitle. drawPage then measures the chosen layout at page size, captures it into a
 * bitmap and draws that onto the caller's canvas, keeping the pageFlag it is given as the position
 * for later next and previous calls. Audio and images come from assets and raw resources, or from
 * an external folder when the saved language is not English.
 */
package com.ixlelio.openbible.theword2.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.bean.Page;
import com.ixlelio.openbible.theword2.bean.Story;
import com.ixlelio.openbible.theword2.util.StoryPageIndex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class StoryPageView {
    /**
     * One player shared by every instance; playAudio resets it before each clip, so a new clip
     * replaces whatever was loaded.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    static {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    private View titleView;
    private View storyView;

    private ImageView titleAudioIcon;
    private ImageView storyAudioIcon;

    private TextView titleText;
    private TextView descriptionText;
    private ImageView storyImage;

    // how many times the title page has been drawn; reset after 2
    private int titleShownCount;
    private boolean playing;
    /**
     * Set by nextPage when the current page is already the last one.
     */
    private boolean atEnd;

    private List<Story> stories;

    private Context context;
    private AssetManager assets;
    private int textSize = 20;
    private int textColor = Color.RED;
    private int width;
    private int height;
    private Paint paint;
    private Bitmap pageBitmap;

    /**
     * Chooses which layout drawPage captures: the title layout when true, the story layout
     * otherwise.
     */
    private boolean showingTitle = true;
    // flag indicate which page is loaded
    private int pageFlag = 0;
    /**
     * Holds the most recent capture and is returned unchanged when captureView gets a null view.
     */
    private Bitmap lastBitmap = null;

    String language;

    public StoryPageView(Context context, int pageWidth, int pageHeight, List<Story> stories, boolean audioOff) {
        width = pageWidth;
        height = pageHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        this.stories = stories;
        this.context = context;

        // Read once here; a null language takes the same asset and raw-resource paths as English.
        language = this.context.getSharedPreferences("openbible", Context.MODE_PRIVATE).getString("language_name", null);

        // Inflated without a parent, so they get a size only when captureView measures and lays
        // them out.
        storyView = LayoutInflater.from(context).inflate(R.layout.view_story, null);
        titleView = LayoutInflater.from(context).inflate(R.layout.view_title, null);

        storyImage = (ImageView) (storyView.findViewById(R.id.image));
        descriptionText = (TextView) (storyView.findViewById(R.id.description));

        titleText = (TextView) (titleView.findViewById(R.id.title));
        titleAudioIcon = (ImageView) titleView.findViewById(R.id.title_audio);
        storyAudioIcon = (ImageView) storyView.findViewById(R.id.story_audio);
        ImageView storyHome = (ImageView) storyView.findViewById(R.id.story_home);

        Log.e("mary", "story_home ------- > " + storyHome.getX() + "  " + storyHome.getY());
        Log.e("carter", "BookPageFactory ------- > " + audioOff);
        // Only the icons are hidden; playAudio does not check this flag.
        if (audioOff) {
            titleAudioIcon.setVisibility(View.INVISIBLE);
            storyAudioIcon.setVisibility(View.INVISIBLE);
        }

        assets = context.getAssets();
    }

    /**
     * Resets the shared player, sets the new source and calls prepareAsync, which returns before
     * the clip is ready; this method never calls start itself.
     */
    private void playAudio(String path) {
        try {
            Log.e("mary", "audio--source- " + path);
            mediaPlayer.reset();
            if (language != null) {
                if (!language.equals("English")) {
                    // Non-English audio is read from the saved language folder; if language_path
                    // is missing, string concatenation yields a path that begins with the text
                    // null.
                    String audio_path = context.getSharedPreferences("openbible", Context.MODE_PRIVATE).getString("language_path", null);
                    mediaPlayer.setDataSource(audio_path + "/book/audio/" + path);
                    mediaPlayer.prepareAsync();
                } else {
                    AssetFileDescriptor fd = assets.openFd(path);
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    mediaPlayer.prepareAsync();
                }
            } else {
                AssetFileDescriptor fd = assets.openFd(path);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the page picture into storyImage; only non-English languages try the external folder
     * first, falling back to a raw resource under a rewritten name.
     */
    private void showImage(String imageName) {
        Bitmap bitmap = null;
        if (language != null) {
            if (!language.equals("English")) {
                String imagePath = context.getSharedPreferences("openbible", Context.MODE_PRIVATE).getString("language_path", null);
                bitmap = loadBitmapFile(imagePath + "/book/stories/" + imageName);
                if (bitmap == null) {
                    // fall back to the bundled raw resource
                    String name = imageName;
                    // Example: story-3.png has number 3, is padded to story-03.png, dashes become
                    // underscores and the extension is dropped, giving raw name story_03; a name
                    // without a dot makes substring throw.
                    if (name.contains("-")) {
                        String number = name.substring(name.lastIndexOf("-") + 1, name.indexOf("."));
                        if (number.length() == 1) {
                            number = "0" + number;
                            name = name.substring(0, name.lastIndexOf("-")) + "-" + number + ".png";
                        }
                        name = name.replace("-", "_");
                    }
                    name = name.replace(".png", "");
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // RGB_565 stores two bytes per pixel without alpha, half of what the default
                    // ARGB_8888 uses.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    Log.e("mary", "ddddd----- " + name);
                    bitmap = BitmapFactory.decodeStream(this.context.getResources().openRawResource(getRawResourceId(name)), null, opt);
                }
            } else {
                // English and null-language images are raw resources named after the file without
                // .jpg; getIdentifier returns 0 for an unknown name, and openRawResource then
                // throws.
                imageName = imageName.replace(".jpg", "");
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(this.context.getResources().openRawResource(getRawResourceId(imageName)), null, opt);
            }
        } else {
            imageName = imageName.replace(".jpg", "");
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(this.context.getResources().openRawResource(getRawResourceId(imageName)), null, opt);
        }
        storyImage.setImageBitmap(bitmap);
    }

    private int getRawResourceId(String name) {
        return context.getResources().getIdentifier(name, "raw",
                context.getPackageName());
    }

    // load bitmap from a file path, null if missing
    private Bitmap loadBitmapFile(String path) {
        Bitmap bitmap = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                // decodeFile also returns null for a file it cannot decode, and any exception is
                // swallowed, so the caller cannot tell these cases apart.
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Resets the counter only when it is exactly 2, that is after the title page has been drawn
     * twice since the last reset; each navigation method sets showingTitle again right after.
     */
    private void updateTitleState() {
        if (titleShownCount == 2) {
            titleShownCount = 0;
            showingTitle = false;
        }
    }

    /**
     * Renders a detached view into a bitmap of exactly targetWidth by targetHeight: it saves and
     * forces the cache and alpha settings, measures, lays out and caches the view, then restores
     * the settings.
     */
    public Bitmap captureView(View v, int targetWidth, int targetHeight) {
        if (v != null) {
            v.clearFocus();
            v.setPressed(false);

            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);

            // Reset the alpha
            final float alpha = v.getAlpha();
            v.setAlpha(1.0f);

            // A cache built with a non-zero background colour is discarded so that the rebuild
            // uses the transparent one.
            if (color != 0) {
                v.destroyDrawingCache();
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(targetWidth,
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(targetHeight,
                    View.MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
            v.layout(0, 0, targetWidth, targetHeight);
            v.buildDrawingCache();

            Bitmap bitmap = v.getDrawingCache();
            // On failure this returns before the alpha and cache settings are put back.
            if (bitmap == null) {
                Log.e("view.ProcessImageToBlur",
                        "failed getViewBitmap(" + v + ")",
                        new RuntimeException());
                return null;
            }
            lastBitmap = Bitmap.createBitmap(bitmap);

            v.setAlpha(alpha);

            // Restore the view
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        }
        return lastBitmap;
    }

    // jump to assign page
    public void goToPage(int pageFlag) throws IOException {
        // pageFlag is one-based here, so it is shifted to the zero-based index that StoryPageIndex
        // expects; this method leaves the pageFlag field unchanged.
        updateTitleState();

        Map<String, Integer> result = StoryPageIndex.locatePage(pageFlag - 1, stories, false);
        // Unboxing throws NullPointerException if the result has no story or page key.
        int storyIndex = result.get("story");
        int pageIndex = result.get("page");

        Log.e("carter", "storyIndex = " + storyIndex);
        Log.e("carter", "pageIndex = " + pageIndex);

        Story story = stories.get(storyIndex);
        // Page 0 of a story is its title. English title audio uses a zero-based story number and
        // other languages a one-based one: story index 2 gives title2.mp3 or 3.Title.m4a.
        if (pageIndex == 0) {
            if (language != null) {
                if (language.equals("English")) {
                    playAudio("title" + storyIndex + ".mp3");
                } else {
                    playAudio((storyIndex + 1) + ".Title.m4a");
                }
            } else {
                playAudio("title" + storyIndex + ".mp3");
            }
            titleText.setText(story.getName());
            showingTitle = true;
        } else {
            playAudio(story.getPages().get(pageIndex).getAudioName());
            showingTitle = false;
            descriptionText.setText(story.getPages().get(pageIndex).getContent());
            showImage(story.getPages().get(pageIndex).getImageName());
        }
    }

    public void drawPage(final Canvas canvas, final int pageFlag, final boolean changePage) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        // Stores pageFlag as the current position for nextPage and previousPage, then captures and
        // draws the layout chosen by showingTitle.
        this.pageFlag = pageFlag;

        if (showingTitle) {
            pageBitmap = captureView(titleView, width, height);

            // Counted on each draw so that updateTitleState can switch away from the title after
            // two draws.
            titleShownCount++;
        } else {
            pageBitmap = captureView(storyView, width, height);
        }

        canvas.drawBitmap(pageBitmap, 0, 0, null);

        // The bitmap is recycled right after drawing, so every call captures afresh, and the
        // bitmap also held in lastBitmap cannot be drawn again.
        if (!pageBitmap.isRecycled()) {
            pageBitmap.recycle();
            System.gc();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void nextPage() throws IOException {
        updateTitleState();

        // The last cumulative count is the total page count; when pageFlag has already reached it,
        // atEnd is set and nothing else changes.
        List<Integer> list = StoryPageIndex.computeCumulativePages(stories);
        int maxIndex = list.get(list.size() - 1);
        if (pageFlag >= maxIndex) {
            atEnd = true;
        } else {
            atEnd = false;
            // With pageFlag as the one-based current page, passing it unchanged looks up the
            // zero-based index of the page that follows.
            Map<String, Integer> result = StoryPageIndex.locatePage(pageFlag, stories, false);
            int storyIndex = result.get("story");
            int pageIndex = result.get("page");

            Log.e("carter", "storyIndex = " + storyIndex);
            Log.e("carter", "pageIndex = " + pageIndex);

            Story story = stories.get(storyIndex);
            if (pageIndex == 0) {
                // Unlike goToPage, the title audio here comes from page 0's own audio name.
                playAudio(story.getPages().get(pageIndex).getAudioName());
                titleText.setText(story.getName());
                showingTitle = true;
            } else {
                playAudio(story.getPages().get(pageIndex).getAudioName());
                showingTitle = false;
                descriptionText.setText(story.getPages().get(pageIndex).getContent());
                showImage(story.getPages().get(pageIndex).getImageName());
            }
        }
    }

    public void previousPage() throws IOException {
        Log.e("carter", "pageFlag = " + pageFlag);

        updateTitleState();

        // Looks up with the third argument true, then steps the page index back by one unless it
        // is already the title page 0.
        Map<String, Integer> result = StoryPageIndex.locatePage(pageFlag - 1, stories, true);
        int storyIndex = result.get("story");
        int pageIndex = result.get("page");
        if (pageIndex != 0) {
            pageIndex--;
        }

        Log.e("carter", "storyIndex = " + storyIndex);
        Log.e("carter", "pageIndex = " + pageIndex);

        Story story = stories.get(storyIndex);

        if (pageIndex == 0) {
            playAudio(story.getPages().get(pageIndex).getAudioName());
            titleText.setText(story.getName());
            showingTitle = true;
        } else {
            playAudio(story.getPages().get(pageIndex).getAudioName());
            showingTitle = false;
            descriptionText.setText(story.getPages().get(pageIndex).getContent());
            showImage(story.getPages().get(pageIndex).getImageName());
        }
    }
}
