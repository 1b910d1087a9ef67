/*
 * Shows a confirmation dialog for returning to the home page and keeps at most one such dialog
 * open at a time.
 */
package com.ixlelio.openbible.theword2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ReturnHomeDialog 
{
	/**
	 * Shared across calls so that a new request can dismiss a dialog that is still showing.
	 */
	private static AlertDialog mCurrentDialog;
	
	public static void showReturnHomeDialog(Context mContext, DialogInterface.OnClickListener mConfirmListener)
	{
		if (mCurrentDialog != null && mCurrentDialog.isShowing())
			mCurrentDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Are you sure you want to return to the Home Page?");
		builder.setTitle("Message");
		builder.setPositiveButton("OK", mConfirmListener);
		builder.setNegativeButton("Cancel", new DismissClickListener());
		mCurrentDialog = builder.create();
		mCurrentDialog.show();
	}

}
