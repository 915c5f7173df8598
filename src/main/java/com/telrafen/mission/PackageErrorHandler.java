package com.telrafen.mission;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Handler for errors during loading of data package.
 * Displays an error message.
 */
final class PackageErrorHandler extends Handler {

	/** Current activity. */
	private GameHost activity;

	/**
	 * Initializes error handler.
	 * @param masterActivity Activity to associate with toast message.
	 */
	PackageErrorHandler(GameHost masterActivity) {
		activity = masterActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The message contents are ignored; every message shows the same long toast.
		Toast.makeText(activity.activity, "Package is corrupted. Please reinstall", Toast.LENGTH_LONG).show();
	}
}
