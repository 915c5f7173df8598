/*
 * Hosts the game inside an Android Activity. initialize sets up the message handlers, the asset
 * pack, engine caches, saved settings, touch input and a GLSurfaceView whose renderer starts with
 * an IntroLevel scene, then makes that view the activity content. The static helpers post to the
 * three handlers, which exist only after initialize has run. onPause and setSuspended act only
 * once the started flag is set. onPause stops the surface, tilt sensor, music and sounds, then
 * saves settings.
 */
package com.telrafen.mission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.audio.SoundManager;
import app.engine.KeyInput;
import app.graphics.Animation;
import app.graphics.BufferPool;
import app.graphics.Listener;
import app.graphics.ModelCache;
import app.graphics.Renderer;
import io.FileSystem;
import io.StorageLocation;
import app.ui.LocalizedString;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;

import java.util.List;

public final class GameHost 
{

	/**
	 * Assigned in initialize; the static send methods dereference these, so they must not be
	 * called before initialize.
	 */
	private static Handler mainHandler;
	private static Handler uiHandler;
	private static Handler toastHandler;

	public static int touchCount = 0;
	public static int keyCount = 0;
	public static int pendingEvents = 0;

	public static boolean fullscreen = false;
	
	Activity activity;
	private GLSurfaceView surfaceView;
	
	
	private TouchDispatcher inputHandler;
	private Listener renderer = null;
	private boolean renderingEnabled = true;
	
	private boolean started = false;
	
	public GameHost(Activity activity)
	{
		this.activity = activity;
		// The field is static, so constructing a new host resets it for every reader, such as
		// IntroCutscene.
		fullscreen = false;
	}

	public static void sendMainMessage()
	{
		mainHandler.sendEmptyMessage(1);
	}
	
	public static void showToast(String msg)
	{
		Message message = new Message();
		Bundle bundle = new Bundle();
		
		bundle.putString("text", msg);
		message.setData(bundle);
		
		// The toast handler gets the message text in the data bundle under the key text.
		toastHandler.sendMessage(message);
	}
	
	public static boolean onKey(KeyEvent event)
	{
		return KeyInput.onKeyEvent(event);
	}
	
	public static void sendUiMessage()
	{
		uiHandler.sendEmptyMessage(1);
	}
	
	public boolean onTouch(MotionEvent event)
	{
		if (inputHandler != null)
			inputHandler.onTouchEvent(event);	
		
		// Always reports the touch as consumed, even before initialize has set inputHandler.
		return true;
	}

	public Intent createShareIntent()
	{
		final String[] packages = {
				"com.twitter.android",
				"com.twidroid",
				"com.handmark.tweetcaster",
				"com.thedeck.android"};
				
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		
		List<ResolveInfo> list = this.activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// The outer loop runs over the preferred prefixes, so array order sets the priority: an
		// app matching the first prefix wins even if a later match comes earlier in the query
		// result. Returns null when no installed activity matches any prefix.
		for (String pkg : packages)
		{
			for (ResolveInfo resInfo : list)
			{
				String name = resInfo.activityInfo.packageName;
							
				if (name != null && name.startsWith(pkg))
				{
					shareIntent.setPackage(name);
					return shareIntent;
				}
			}
		}
		
		return null;
	}
	
	public void setFullscreen()
	{
		// Android requires window features to be requested before content is set, so this must run
		// before initialize calls setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
		
	public void initialize()
	{	
		started = true;
		
		/* handlers */

		mainHandler = new WebsiteHandler(this);
		uiHandler = new PackageErrorHandler(this);
		toastHandler = new ShareHandler(this);
		
		/* virtual file system */
				
		String archive = "pack.big.png";
		
		FileSystem.initialize("telrafen/destroy/assets", activity.getAssets());
		FileSystem.loadPack(StorageLocation.INTERNAL, archive);
		
		/* create surface */

		MusicPlayer.release();
		// The engine's audio, buffer, model, effect and animation caches are released or cleared
		// before the new surface is created.
		SoundManager.release();
		BufferPool.reset();
		ModelCache.clear();
		EffectManager.reset();
		Animation.clearCache();
		LocalizedString.initialize();

		surfaceView = new GLSurfaceView(activity);
		
		/* preferences */
		
		GameSettings.initPreferences(activity);		
		// Preferences are loaded before the surface size is fixed, because applyOptions computes
		// the resolution scale while loading.
		GameSettings.loadPreferences();
		
		// The display size drives both the Renderer dimensions and the fixed surface size divided
		// by the resolution scale. For example, a 1280x720 display at scale 1.5 gets an 853x480
		// surface, because the int casts truncate.
		Display display = activity.getWindowManager().getDefaultDisplay();	
		int width = display.getWidth();
		int height = display.getHeight();
		
		/* init input */
		
		TouchDispatcher.reset();
		inputHandler = TouchDispatcher.getInstance();

		/* create renderer */
		
		surfaceView.getHolder().setFixedSize((int) (width / GameSettings.getResolutionScale()),
				(int) (height / GameSettings.getResolutionScale()));

		Renderer r = new Renderer(surfaceView, width, height);
		// IntroLevel receives renderingEnabled as a value at construction; a later setSuspended
		// changes only this host's field.
		renderer = new IntroLevel(renderingEnabled);
		
		r.setScene(renderer);
			
		/* launch */
		
		surfaceView.setEGLConfigChooser(new EglConfigChooser(this));
		// GLSurfaceView requires the EGL config chooser to be set before setRenderer.
		surfaceView.setRenderer(r);
		surfaceView.setKeepScreenOn(true);
		surfaceView.setDrawingCacheEnabled(false);
		
		activity.setContentView(surfaceView);

		// The tilt sensor gets the display orientation read above; onPause stops it again.
		TiltSensor.start(activity.getApplicationContext(), display.getOrientation());
	}
	
	public void onPause()
	{
		// This guard keeps onPause from touching surfaceView if the activity pauses before
		// initialize has created it.
		if (started)
		{
			surfaceView.onPause();

			TiltSensor.stop(activity.getApplicationContext());
			MusicPlayer.getInstance().stop();
			SoundManager.release();
			
			GameSettings.savePreferences();
		}
	}
	
	public void setSuspended()
	{
		if (started)
			renderingEnabled = false;
	}
}
