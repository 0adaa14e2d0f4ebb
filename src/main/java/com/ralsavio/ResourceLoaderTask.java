/*
 * Runs the copy steps off the main thread, jar before library, then calls onLoaded from
 * onPostExecute, which AsyncTask runs on the main thread.
 */
package com.ralsavio;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Copies the engine jar and library in the background, then runs the given Runnable on the main
 * thread.
 */
class ResourceLoaderTask extends AsyncTask<Void, Void, Void> {

	private final GameEntry2Activity activity;
	private final Runnable onLoaded;

	ResourceLoaderTask(Context context, GameEntry2Activity activity, Runnable onLoaded) {
		this.activity = activity;
		this.onLoaded = onLoaded;
	}

	@Override
	protected Void doInBackground(Void... params) {
		GameEntry2Activity.copyEngineJar(activity);
		GameEntry2Activity.copyEngineLibrary(activity);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// onLoaded runs after both copies return, with no check of what they did.
		onLoaded.run();
	}
}
