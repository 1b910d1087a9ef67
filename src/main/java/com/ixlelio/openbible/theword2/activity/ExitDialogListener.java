/*
 * Handles OK in the return-home dialog: it stops audio, then closes the reader with isShare false.
 */
package com.ixlelio.openbible.theword2.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final TurnPageActivity activity;

    ExitDialogListener(TurnPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.stopPlayback();
        activity.closeActivity(false);
    }
}
