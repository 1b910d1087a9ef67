/*
 * Builds the swipe menu for each download row: a single red "Delete" button 90 dp wide with white
 * 18-size text. Swiping a row reveals it, and DeleteMenuItemListener handles the tap.
 */
package com.ixlelio.openbible.theword2.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.MenuCreator;
import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.SwipeMenu;
import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.SwipeMenuItem;

class DeleteMenuCreator implements MenuCreator {
    final DownActivity activity;

    DeleteMenuCreator(DownActivity holder) {
        this.activity = holder;
    }

    @Override
    public void onCreateMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 0, 0)));
        // Width is converted from dp so the button keeps the same physical size across screen
        // densities.
        deleteItem.setWidth(activity.dpToPx(activity.getApplicationContext(), 90));
        deleteItem.setTitle("Delete");
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }
}
