/*
 * Keeps one GameHost built with this activity and forwards events to it. On create it asks the
 * host for fullscreen; every resume initializes it; a pause calls the host's onPause and then
 * marks it suspended. Touches go straight to the host.
 */
package com.telrafen.mission;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The launcher: hands the activity's life cycle, touches and keys on to the GameHost.
 */
public final class GameActivity extends Activity {

	private final GameHost host = new GameHost(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		host.setFullscreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		host.initialize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		host.onPause();
		host.setSuspended();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return host.onTouch(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A key the host does not consume falls through to the default key dispatch.
		return GameHost.onKey(event) || super.dispatchKeyEvent(event);
	}
}
