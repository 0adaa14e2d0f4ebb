/*
 * Both quit-dialog listeners hold the dialog itself; this one dismisses it before finishing the
 * activity, so no dialog remains showing once the activity closes.
 */
package com.ralsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The quit dialog's Yes: closes the dialog and the activity.
 */
class QuitConfirmListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private final AlertDialog dlg;

	QuitConfirmListener(Activity activity, AlertDialog dlg) {
		this.activity = activity;
		this.dlg = dlg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dlg.dismiss();
		activity.finish();
	}
}
