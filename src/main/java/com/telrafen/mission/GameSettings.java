/*
 * Holds the game's options as static fields in two layers. The first layer is raw menu indices
 * plus scores and progress, which are saved to and loaded from the private options
 * SharedPreferences. The second layer is runtime values such as steeringScale, resolutionScale and
 * antialiasSamples, which applyOptions derives from those indices. initPreferences must run before
 * loadPreferences or savePreferences. loadPreferences reads each key with a default and then calls
 * applyOptions, so derived values, the model cache, the music volume and the tilt limits are
 * refreshed even if reading fails.
 */
package com.telrafen.mission;

import android.content.Context;
import android.content.SharedPreferences;
import app.audio.MusicPlayer;
import app.graphics.ModelCache;
import app.ui.LocalizedString;
import app.ui.TiltSensor;

public final class GameSettings
{
	
	public static int scoreCar1;
	public static int scoreCar2;
	public static int scoreCar3;
	public static int scoreBuilding;
	public static int scorePedestrians;
	
	/**
	 * Set by initPreferences; null until then.
	 */
	private static SharedPreferences prefs;
	
	public static String language = "EN";
	
	public static boolean firstStartup = true;

	public static boolean soundEnabled = true;
	
	public static int controlsMode = 0;
	public static float controlsSensitivity = 0.5f;
	public static int controlsStation = 0;
	public static int controlsRevert = 0;
	
	public static int videoResolution = 0;
	public static int videoTextures = 0;
	public static int videoMipmap = 0;
	public static int videoQuality = 0;
	
	public static float audioMusic = 1;
	public static float audioEffects = 0.8f;
	public static int audioChannels = 2;
	
	public static int difficulty = 1;
	
	/**
	 * A value of -1 means no mission has been won; updateLastWonMission only ever raises it.
	 */
	public static int lastWonMission = -1;
	
	
	public static boolean simpleControls = true;
	public static float steeringScale = 1.0f;
	public static float steeringAngle = 0;
	public static boolean revertBrake = false;
	public static boolean revertAccelerate = false;
	
	/**
	 * Divisor for the GL surface size in GameHost; only applyOptions changes it.
	 */
	private static float resolutionScale = 1.0f;
	
	public static boolean textureFilterOn = true;
	public static boolean detailsEnabled = true;
	public static boolean fastMode = true;
	
	public static float masterVolume = 1;
	public static float effectsVolume = 0.8f;
	public static int antialiasSamples = 8;
	
	
	public static void savePreferences()
	{
		try
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			// The saved language comes from LocalizedString's current language, not from the
			// language field.
			editor.putString("language", LocalizedString.getCurrentLanguage());
			editor.putBoolean("first_startup", firstStartup);
			editor.putInt("difficulty", difficulty);
			editor.putInt("last_won_mission", lastWonMission);
			editor.putInt("controls_mode", controlsMode);
			editor.putFloat("controls_sensitivity", controlsSensitivity);
			editor.putInt("controls_station", controlsStation);
			editor.putInt("controls_revert", controlsRevert);
			editor.putInt("video_resolution", videoResolution);
			editor.putInt("video_textures", videoTextures);
			editor.putInt("video_mipmap", videoMipmap);
			editor.putInt("video_quality", videoQuality);
			editor.putFloat("audio_music", audioMusic);
			editor.putFloat("audio_effects", audioEffects);
			editor.putInt("audio_channels", audioChannels);
			editor.putInt("score_car1", scoreCar1);
			editor.putInt("score_car2", scoreCar2);
			editor.putInt("score_car3", scoreCar3);
			editor.putInt("score_building", scoreBuilding);
			editor.putInt("score_pedestrians", scorePedestrians);
		
			// Any Throwable from editing or committing, including one caused by a null prefs, is
			// caught and ignored.
			editor.commit();
		} 
		catch (Throwable t)
		{
			
		}
	}
	
	public static void setDifficulty(int difficulty)
	{
		GameSettings.difficulty = difficulty;
	}
	
	public static void applyOptions(
			int controlsMode, float controlsSensitivity, int controlsStation, int controlsRevert,
			int videoResolution, int videoTextures, int videoMipmap, int videoQuality, float audioMusic,
			float audioEffects, int audioChannels)
	{
		GameSettings.controlsMode = controlsMode;
		GameSettings.controlsSensitivity = controlsSensitivity;
		GameSettings.controlsStation = controlsStation;
		GameSettings.controlsRevert = controlsRevert;
		GameSettings.videoResolution = videoResolution;
		GameSettings.videoTextures = videoTextures;
		GameSettings.videoMipmap = videoMipmap;
		GameSettings.videoQuality = videoQuality;
		GameSettings.audioMusic = audioMusic;
		GameSettings.audioEffects = audioEffects;
		GameSettings.audioChannels = audioChannels;
		
		// Only controlsMode 0 gives simple controls.
		if (controlsMode == 0)
			simpleControls = true;
		else
			simpleControls = false;
		
		// For example, a sensitivity of 0.5 gives a steeringScale of 1.0, and 0.25 gives 0.5.
		steeringScale = 2 * controlsSensitivity;
		
		// Any nonzero station sets an angle of -π/3, about -1.047 radians.
		if (controlsStation == 0)
			steeringAngle = 0;
		else
			steeringAngle = (float) - Math.PI / 3.0f;
		
		// controlsRevert works as two flags: 1 sets revertBrake, 2 sets revertAccelerate and 3
		// sets both. 0, or any other value such as 5, sets neither.
		if (controlsRevert == 1 || controlsRevert == 3)
			revertBrake = true;
		else
			revertBrake = false;
		
		if (controlsRevert == 2 || controlsRevert == 3)
			revertAccelerate = true;
		else
			revertAccelerate = false;
		
		// Index 1 gives 1.5 and index 2 gives 2.0; every other index falls back to 1.0.
		if (videoResolution == 1)
			resolutionScale = 1.5f;
		else if (videoResolution == 2)
			resolutionScale = 2.0f;
		else
			resolutionScale = 1.0f;
		
		// Texture index 0 gives quality 1 and index 2 gives 4; index 1 or any other value keeps 2.
		int quality = 2;
		if (videoTextures == 0)
			quality = 1;
		else if (videoTextures == 2)
			quality = 4;
		
		boolean withMipmaps = true;
		
		// Only index 1 turns mipmaps off.
		if (videoMipmap == 1)
			withMipmaps = false;
		
		ModelCache.getInstance().configure(quality, withMipmaps);
		
		// Index 1 keeps filtering and details on but turns fast mode off. Index 2 turns all three
		// off. Any other index, including the default 0, turns all three on.
		if (videoQuality == 1)
		{
			fastMode = false;
			textureFilterOn = true;
			detailsEnabled = true;
		}
		else if (videoQuality == 2)
		{
			fastMode = false;
			textureFilterOn = false;
			detailsEnabled = false;
		}
		else
		{
			fastMode = true;
			textureFilterOn = true;
			detailsEnabled = true;
		}
		
		// The derived volumes simply copy the raw audio values.
		effectsVolume = audioEffects;	
		masterVolume = audioMusic;
		
		// Channel indices 0, 1 and 2 map to 2, 4 and 8 samples; 3, or any other value including
		// negatives, gives 16.
		if (audioChannels == 0)
			antialiasSamples = 2;
		else if (audioChannels == 1)
			antialiasSamples = 4;
		else if (audioChannels == 2)
			antialiasSamples = 8;
		else
			antialiasSamples = 16;
		
		MusicPlayer.getInstance().setVolume(audioMusic);
		
		TiltSensor.updateLimits();
	}

	public static void initPreferences(Context ctx)
	{
		prefs = ctx.getSharedPreferences("options", Context.MODE_PRIVATE);
	}
	
	public static void setLanguage(String lang)
	{
		language = lang;
		
		// Picking a language marks first startup as done, but the change is stored only by the
		// next savePreferences.
		firstStartup = false;
	}
	
	public static void loadPreferences()
	{
		try
		{
			// These defaults match the field initialisers, so a fresh install ends up with the
			// same options the fields already held.
			language = prefs.getString("language", "EN");
			firstStartup = prefs.getBoolean("first_startup", true);
			
			difficulty = prefs.getInt("difficulty", 1);
			lastWonMission = prefs.getInt("last_won_mission", -1);
			
			controlsMode = prefs.getInt("controls_mode", 0);
			controlsSensitivity = prefs.getFloat("controls_sensitivity", 0.5f);
			controlsStation = prefs.getInt("controls_station", 0);			
			controlsRevert = prefs.getInt("controls_revert", 0);
			
			videoResolution = prefs.getInt("video_resolution", 0);
			videoTextures = prefs.getInt("video_textures", 0);
			videoMipmap = prefs.getInt("video_mipmap", 0);
			videoQuality = prefs.getInt("video_quality", 0);
			
			audioMusic = prefs.getFloat("audio_music", 1);
			audioEffects = prefs.getFloat("audio_effects", 0.8f);
			audioChannels = prefs.getInt("audio_channels", 2);
			
			scoreCar1 = prefs.getInt("score_car1", 0);
			scoreCar2 = prefs.getInt("score_car2", 0);
			scoreCar3 = prefs.getInt("score_car3", 0);
			scoreBuilding = prefs.getInt("score_building", 0);
			scorePedestrians = prefs.getInt("score_pedestrians", 0);
		} 
		catch (Throwable t)
		{
		}
		
		// This call sits outside the try block, so it runs even if a read throws partway, using
		// whatever fields had been read by then.
		applyOptions(controlsMode, controlsSensitivity, controlsStation, controlsRevert,
				videoResolution, videoTextures, videoMipmap, videoQuality, audioMusic, audioEffects, audioChannels);
	}

	public static void updateLastWonMission(int mission)
	{
		// Example: with lastWonMission at 2, winning mission 1 changes nothing and writes nothing.
		// Winning mission 3 stores 3 and saves every preference.
		if (lastWonMission < mission)
		{
			lastWonMission = mission;
			savePreferences();
		}
	}

	public static float getResolutionScale()
	{
		return resolutionScale;
	}
}
