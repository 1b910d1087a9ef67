/*
 * Shows a story book as a page-flip view with optional audio, plus a rating popup. onCreate loads
 * the stories for the saved language, reads the audio setting and builds the views, then sets up
 * the popup. Pages are drawn by StoryPageView into two full-screen bitmaps, and PageFlipView
 * displays them. Touches on the first page, the Back key and the rate buttons all lead to
 * closeActivity, which saves popup state before finishing.
 */
package com.ixlelio.openbible.theword2.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.bean.Story;
import com.ixlelio.openbible.theword2.widget.MyScrollView;
import com.ixlelio.openbible.theword2.widget.PageFlipView;
import com.ixlelio.openbible.theword2.widget.StoryPageView;
import com.ixlelio.openbible.theword2.util.BitmapCache;
import com.ixlelio.openbible.theword2.util.OperationCallback;
import com.ixlelio.openbible.theword2.util.RatePopup;
import com.ixlelio.openbible.theword2.util.ReturnHomeDialog;
import com.ixlelio.openbible.theword2.util.StoryJsonReader;
import com.ixlelio.openbible.theword2.util.StoryPageIndex;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class TurnPageActivity extends Activity implements View.OnClickListener, OperationCallback {

    private final String tag = "com.robin.turnpage.TurnPageActivity";
    private float downX;
    private float upX;
    private float upY;
    /**
     * The four int constants below are not read anywhere in this class.
     */
    private final int tapRegionLeft = 2;
    private final int tapRegionRight = 3;
    /**
     * Screen height minus the status bar; the page bitmaps and views are sized to it.
     */
    int contentHeight;
    private int contentWidth;
    Bitmap firstPageBitmap;
    Bitmap secondPageBitmap;
    Canvas firstCanvas;
    Canvas secondCanvas;
    PageFlipView pageFlipView;
    StoryPageView bookReader;
    private List<Story> stories;
    private List<Integer> pageNumbers;
    /**
     * Last entry of the cumulative page list; passed to PageFlipView.
     */
    int lastPage;
    /**
     * Current page number, starting from 1; dispatchTouchEvent handles page 1 specially.
     */
    Integer pageIndex = 1;
    private boolean loaded = false;
    Handler handler = new TurnPageHandler(this);
    /**
     * Non-zero only after onPause paused playing audio; onResume uses it as the flag to restart.
     */
    private int savedPosition = 0;
    private final int backTapIndex = 5;
    private final int forwardTapIndex = 6;
    private TextView bookView1;
    private TextView bookView2;
    private TextView bookView3;
    private TextView bookView4;
    private TextView bookView5;
    private TextView bookView6;
    private TextView bookView7;
    private TextView bookView8;
    private TextView bookView9;
    private TextView bookView10;
    private LinearLayout bottomLayout;
    private LinearLayout newContent;
    private FrameLayout container;
    private MyScrollView scrollContent;
    private SharedPreferences rateSettings;
    boolean audioOff;
    Toast toast;
    /**
     * Set when a page-1 touch starts in the left half, so the matching MOVE and UP events are
     * consumed too.
     */
    private boolean touchingLeftEdge;
    /**
     * Needs bottomLayout already found: setupPageViews looks it up before calling this method.
     */
    private void bindViews() {
        bookView1 = (TextView) findViewById(R.id.book1);
        bookView2 = (TextView) findViewById(R.id.book2);
        bookView3 = (TextView) findViewById(R.id.book3);
        bookView4 = (TextView) findViewById(R.id.book4);
        bookView5 = (TextView) findViewById(R.id.book5);
        bookView6 = (TextView) findViewById(R.id.book6);
        bookView7 = (TextView) findViewById(R.id.book7);
        bookView8 = (TextView) findViewById(R.id.book8);
        bookView9 = (TextView) findViewById(R.id.book9);
        bookView10 = (TextView) findViewById(R.id.book10);


        // The book views share this activity's onClick. Their ids match no case there, so a tap
        // only commits an unchanged editor and hides the popup.
        bookView1.setOnClickListener(this);
        bookView2.setOnClickListener(this);
        bookView3.setOnClickListener(this);
        bookView4.setOnClickListener(this);
        bookView5.setOnClickListener(this);
        bookView6.setOnClickListener(this);
        bookView7.setOnClickListener(this);
        bookView8.setOnClickListener(this);
        bookView9.setOnClickListener(this);
        bookView10.setOnClickListener(this);

        bottomLayout.setOnTouchListener(new TurnPageNoopTouchListener(this));
    }
    /**
     * Reads the start page from the intent, defaulting to 1. It picks the book source: the
     * unpacked language folder's book.json if its path is valid, otherwise the bundled
     * "BibleBook2.json". An invalid path also rewrites the saved language to English.
     */
    private void loadBooks() {
        Intent intent = getIntent();
        pageIndex = intent.getIntExtra("pageIndex", 1);

        SharedPreferences sharedPreferences = getSharedPreferences("openbible", MODE_PRIVATE);
        String languageName = sharedPreferences.getString("language_name", null);
        if (languageName!=null) {
            if (!languageName.equals("English")) {
                String languagePath = getSharedPreferences("openbible", MODE_PRIVATE).getString("language_path", null);
                if (!BitmapCache.isPathValid(languagePath)) {
                    stories = StoryJsonReader.loadStories(this, "BibleBook2.json", "english");
                    getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", "English").commit();
                } else {
                    stories = StoryJsonReader.loadStories(this, languagePath+ "/book.json", "other_language");
                }
            } else {
                stories = StoryJsonReader.loadStories(this, "BibleBook2.json", "english");
            }
        } else {
            stories = StoryJsonReader.loadStories(this, "BibleBook2.json", "english");
        }
        pageNumbers = StoryPageIndex.computeCumulativePages(stories);
        // Taking the last entry assumes computeCumulativePages returned a non-empty list.
        lastPage = pageNumbers.get(pageNumbers.size()-1);
    }
    private void setupPageViews() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // For example, a 1080x1920 screen with a 72-pixel status bar gives 1080x1848. Each
        // ARGB_8888 bitmap below then takes 1080*1848*4, about 8 MB.
        contentHeight = metric.heightPixels - getStatusBarHeight(this);
        contentWidth = metric.widthPixels;

        this.firstPageBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        this.secondPageBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);

        firstCanvas = new Canvas(firstPageBitmap);
        secondCanvas = new Canvas(secondPageBitmap);

        pageFlipView = new PageFlipView(this, contentWidth, contentHeight, audioOff, lastPage);

        // Must come before the findViewById calls below, which return views from this layout.
        setContentView(R.layout.turnpage_activity);

        newContent = (LinearLayout) findViewById(R.id.new_content);
        scrollContent = (MyScrollView) findViewById(R.id.scroll_content);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        bindViews();
        container = (FrameLayout) findViewById(R.id.relative);
        // Index 0 puts the flip view under the layout's other children in the FrameLayout.
        container.addView(pageFlipView, 0);
        pageFlipView.setPageBitmaps(firstPageBitmap, secondPageBitmap, pageIndex);
        pageFlipView.setOnTouchListener(new TurnPageTouchListener(this));

        this.bookReader = new StoryPageView(this, contentWidth, contentHeight, stories, audioOff);

        // A failure in goToPage is only printed; drawing the start page still goes ahead.
        try {
            this.bookReader.goToPage(pageIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.bookReader.drawPage(firstCanvas, pageIndex, false);

        // With audio on, message 4 is posted to TurnPageHandler after 500 ms.
        if(!audioOff){
            handler.sendEmptyMessageDelayed(4,500);
        }
    }

    /**
     * Stops only audio that is currently playing; a null player is skipped.
     */
    final void stopPlayback(){
        if (this.bookReader.mediaPlayer != null && this.bookReader.mediaPlayer.isPlaying()) {
            this.bookReader.mediaPlayer.stop();
        }
    }
    
    /**
     * Uses the top of the window's visible frame. If that is 0, it reads status_bar_height by
     * reflection from the platform's internal dimen class, and returns 0 if that lookup throws.
     */
    public  int getStatusBarHeight(Activity act){
        Rect frame = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBar = frame.top;

        //if the height is 0, try to get it another way
        if (statusBar == 0) {
            try {
                //get status bar height
                Class<?> c = Class.forName( "com.android.internal.R$dimen" );
                Object obj = c.newInstance();
                Field field = c.getField( "status_bar_height" );
                int x = Integer.parseInt( field.get( obj ).toString() );
                statusBar = act.getResources().getDimensionPixelSize( x );

            } catch( Exception e1 ) {
                e1.printStackTrace();
            }
        }
        return statusBar;
    }

    @Override
    public void onComplete() {
        // Asks before leaving; ExitDialogListener stops audio and closes.
        ReturnHomeDialog.showReturnHomeDialog(this, new ExitDialogListener(this));
    }

    /**
     * popupController must already exist, which onCreate guarantees; the isShare flag is passed
     * through to saveBackState.
     */
    public void closeActivity(boolean isShare) {
        popupController.saveBackState(isShare);
        finish();
    }

    @Override
    public void onFailure() {
        if (bookReader.mediaPlayer != null && bookReader.mediaPlayer.isPlaying()) {
        }else {
            bookReader.mediaPlayer.seekTo(0);
            bookReader.mediaPlayer.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("robin", "TurnPageActivity:dispatchTouchEvent");
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if(pageIndex==1){
                    if(event.getX() < contentWidth/2){
                        this.downX = event.getX();
                        touchingLeftEdge = true;
                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if(pageIndex==1&&touchingLeftEdge){
                    this.upX = event.getX();
                    this.upY = event.getY();
                    Log.e("robin", "TurnPageActivity:xUp = "+upX);
                    Log.e("robin", "TurnPageActivity:yUp = "+upY);
                    if(upY<Integer.parseInt(getString(R.string.first_back_height))&&upX<Integer.parseInt(getString(R.string.back_width))){
                        Log.e("robin", "TurnPageActivity:back_width = "+getString(R.string.first_back_height));
                        touchingLeftEdge = false;
                        onComplete();
                        return true;
                    }
                    closeActivity(true);
                    touchingLeftEdge = false;
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if(pageIndex==1&&touchingLeftEdge){
                    return true;
                }else{

                }

                break;


        }
        // All other touches go through normal dispatch to the flip view.
        return super.dispatchTouchEvent(event);
    }

    RatePopup popupController;

    /**
     * Rate popup buttons: "remind me later" sets is_popup to 1 and resets in_num to 0, while "rate
     * it now" and "no thanks" set is_popup to 2. "Rate it now" opens the store app URI, and the
     * web page if no app handles it. Every click commits and hides the popup.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = rateSettings.edit();
        switch (view.getId()) {
            case R.id.remind_me_later:
                editor.putInt("is_popup", 1);
                editor.putInt("in_num", 0);
                break;

            case R.id.rate_it_now:
                editor.putInt("is_popup", 2);
                String appPackageName = this.getPackageName();
                try {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException ex) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.no_thanks:
                editor.putInt("is_popup", 2);
                break;
        }
        editor.commit();
        popupController.hidePopup();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: stories and lastPage, then audioOff, must be ready before
        // setupPageViews(), which passes them to the views.
        loadBooks();

        // audioOff must be read before setupPageViews, which passes it to both page views.
        rateSettings = getSharedPreferences("israte", MODE_PRIVATE);
        audioOff = rateSettings.getBoolean("audio", false);
        setupPageViews();
        // Created after setupPageViews, so the popup can attach to the inflated layout.
        popupController = new RatePopup(this, handler);
        popupController.setupPopup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit dialog and is consumed; the dialog's OK closes the reader.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onComplete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only when audio was playing. A pause at position 0 leaves
        // savedPosition at 0, so onResume will not restart it.
        if (bookReader.mediaPlayer.isPlaying()) {
            bookReader.mediaPlayer.pause();
            savedPosition = bookReader.mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedPosition!=0) {
            // start() on a paused player resumes from where it stopped; savedPosition serves only
            // as the flag.
            bookReader.mediaPlayer.start();
            savedPosition = 0;
        }
        // Runs on every resume, including the first one after onCreate.
        popupController.updateRateCounter();
    }

}
