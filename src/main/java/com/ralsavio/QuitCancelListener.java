/*
 * Dismisses the dialog it was built with and leaves the activity running, so Back then No returns
 * to the entry screen.
 */
package com.ralsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The quit dialog's No: only closes the dialog.
 */
class QuitCancelListener implements DialogInterface.OnClickListener {

	private final AlertDialog dlg;

	QuitCancelListener(Activity activity, AlertDialog dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dlg.dismiss();
	}
}
