/*
 * Shows a centred rate-the-app popup over a dimmed activity, and counts visits in the "israte"
 * preferences, asking the handler to show the popup once the count reaches five. setupPopup must
 * run first because it loads the preferences and builds the popup that the other methods use. The
 * activity must implement View.OnClickListener, since it receives the clicks of all three buttons.
 */
package com.ixlelio.openbible.theword2.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;

public class RatePopup {

    private Activity activity;
    private Handler handler;
    private View popupView;
    private PopupWindow popupWindow;
    private LayoutParams windowParams;
    private SharedPreferences isRate;

    public RatePopup(Activity mActivity, Handler mHandler){
        activity = mActivity;
        handler = mHandler;
    }

    public void setupPopup(){
        isRate = activity.getSharedPreferences("israte", Context.MODE_PRIVATE);
        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_hint, null);
        windowParams = activity.getWindow().getAttributes();

        TextView rateItNow = (TextView) popupView.findViewById(R.id.rate_it_now);
        TextView remindMeLater = (TextView) popupView.findViewById(R.id.remind_me_later);
        TextView noThanks = (TextView) popupView.findViewById(R.id.no_thanks);

        rateItNow.setOnClickListener((OnClickListener) activity);
        remindMeLater.setOnClickListener((OnClickListener) activity);
        noThanks.setOnClickListener((OnClickListener) activity);

        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The interceptor never consumes touches, so they reach the popup unchanged.
        popupWindow.setTouchInterceptor(new TouchDismissListener(this));
    }

    public void saveBackState(boolean state){
        Editor editor = isRate.edit();
        // Setting is_back makes the next updateRateCounterOnBack skip its increment once;
        // back_content is stored alongside it but is not read here.
        editor.putBoolean("is_back", true);
        editor.putBoolean("back_content",state);
        editor.commit();
    }

    public void showPopup(){
        // windowParams is the activity's own attribute object, so hidePopup changes the same
        // object back to full opacity.
        windowParams.alpha = 0.5f;
        activity.getWindow().setAttributes(windowParams);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    public void hidePopup(){
        // Opacity is reset only when a showing popup was actually dismissed.
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
            windowParams.alpha = 1;
            activity.getWindow().setAttributes(windowParams);
        }
    }

    public void updateRateCounter(){
        int number = isRate.getInt("in_num", 0);
        Log.e("ratepopup", "number = " + number);
        int step = isRate.getInt("is_popup", 0);
        int isGo = isRate.getInt("is_go", 0);
        Editor editor = isRate.edit();

        // The count stops at five; once it is there this block is skipped and is_go is no longer
        // reset. For example, a stored 4 with is_go 0 becomes 5, and the same call then posts the
        // message.
        if( number < 5) {
            if (isGo != 1) {
                number++;
                editor.putInt("in_num", number);
            }
            Log.e("ratepopup", "is_back = " + isRate.getBoolean("is_back", false));
            editor.putInt("is_go", 0);
            editor.commit();
            Log.e("ratepopup", "is_back = " + isRate.getBoolean("is_back", false));
        }

        // Both branches post message 1 after 500 ms, so the request fires whenever the count is at
        // least five and is_popup is 0 or 1; other is_popup values suppress it.
        if (number >= 5 && step == 0) {
            handler.sendEmptyMessageDelayed(1,500);
        } else if (number >= 5 && step == 1) {
            handler.sendEmptyMessageDelayed(1,500);
        }
    }

    public void updateRateCounterOnBack(){
        int number = isRate.getInt("in_num", 0);
        Log.e("ratepopup", "number = " + number);
        int step = isRate.getInt("is_popup", 0);
        boolean isBack = isRate.getBoolean("is_back", false);
        Editor editor = isRate.edit();

        if( number < 5) {
            // Mirrors updateRateCounter with is_back as the skip flag, which is cleared after one
            // use.
            if (!isBack) {
                number++;
                editor.putInt("in_num", number);
            }
            Log.e("ratepopup", "is_back = " + isRate.getBoolean("is_back", false));
            editor.putBoolean("is_back", false);
            editor.commit();
            Log.e("ratepopup", "is_back = " + isRate.getBoolean("is_back", false));
        }

        if (number >= 5 && step == 0) {
            handler.sendEmptyMessageDelayed(1,500);
        } else if (number >= 5 && step == 1) {
            handler.sendEmptyMessageDelayed(1,500);
        }
    }
}
