package com.telrafen.mission;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for spawning social sharing intents.
 */
final class ShareHandler extends Handler {

	/** Current activity. */
	private GameHost activity;

	/**
	 * Initializes handler.
	 * @param masterActivity Activity to associate the intent with.
	 */
	ShareHandler(GameHost masterActivity) {
		activity = masterActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Get preferred share intent, fall back to plain text sending
		Intent send = activity.createShareIntent();

		// createShareIntent may return null, in which case a plain-text send intent is used.
		if (send == null) {
			send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
		}

		// Get message from engine
		String message = msg.getData().getString("text");

		// A missing "text" entry gives null, which the concatenation turns into the string "null".
		send.putExtra(Intent.EXTRA_TEXT, "#PMBD: " + message);
		activity.activity.startActivityForResult(send, 0);
	}
}
