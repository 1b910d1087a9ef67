/*
 * Closes the dialog it is attached to, whichever button was pressed.
 */
package com.ixlelio.openbible.theword2.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener 
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}

}
