/*
 * Turns a tap on a row's swipe menu into a delete confirmation dialog. "Yes" goes to
 * DeleteConfirmListener with the row position, and "Cancel" to CancelDialogListener.
 */
package com.ixlelio.openbible.theword2.activity;

import android.app.AlertDialog;

import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.MenuItemListener;
import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.SwipeMenu;

class DeleteMenuItemListener implements MenuItemListener {
    final DownActivity activity;

    DeleteMenuItemListener(DownActivity holder) {
        this.activity = holder;
    }

    @Override
    public void onMenuItemClicked(final int position, SwipeMenu menu, int index) {
        switch (index) {
            // Index 0 is the first menu item, the Delete button DeleteMenuCreator adds; other
            // indexes do nothing.
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure to delete this language?");
                builder.setTitle("Message");
                builder.setPositiveButton("Yes", new DeleteConfirmListener(this, position));
                builder.setNegativeButton("Cancel", new CancelDialogListener(this));
                builder.create().show();
                break;
        }
    }
}
