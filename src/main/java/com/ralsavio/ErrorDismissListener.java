/*
 * Ignores the dialog and the button index and simply finishes the activity it was built with.
 */
package com.ralsavio;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The no-storage dialog's OK: closes the activity.
 */
class ErrorDismissListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ErrorDismissListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
