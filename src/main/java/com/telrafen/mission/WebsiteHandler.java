package com.telrafen.mission;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for startup on website event.
 */
final class WebsiteHandler extends Handler {

	/** Current activity. */
	private GameHost activity;

	/**
	 * Initializes handler.
	 * @param masterActivity Activity to associate with intent.
	 */
	WebsiteHandler(GameHost masterActivity) {
		activity = masterActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The message contents are ignored; each message opens the page in a viewer activity. The
		// result for request code 0 is not handled here.
		Intent goWebpage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example/android"));
		activity.activity.startActivityForResult(goWebpage, 0);
	}
}
