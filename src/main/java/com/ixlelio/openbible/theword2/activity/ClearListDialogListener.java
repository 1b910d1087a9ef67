/*
 * Acknowledges the language download failure dialog by dismissing it and emptying the activity's
 * content list.
 */
package com.ixlelio.openbible.theword2.activity;

import android.content.DialogInterface;

class ClearListDialogListener implements DialogInterface.OnClickListener {
    final DownHandler holder;

    ClearListDialogListener(DownHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // The list is cleared only when it has entries, and the adapter is notified so the rows
        // vanish.
        if (holder.activity.appContents!= null && holder.activity.appContents.size()>0) {
            holder.activity.appContents.clear();
            if (holder.activity.adapter!=null) {
                holder.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
