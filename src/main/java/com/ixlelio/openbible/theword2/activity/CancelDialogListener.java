/*
 * Dismisses the delete confirmation dialog when the user taps Cancel, leaving the download list
 * and its files untouched.
 */
package com.ixlelio.openbible.theword2.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final DeleteMenuItemListener menuListener;

    CancelDialogListener(DeleteMenuItemListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
