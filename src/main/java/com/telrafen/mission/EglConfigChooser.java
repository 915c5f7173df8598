package com.telrafen.mission;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * A choser class for an Android EGL renderer.
 * This class only returns an EGL config with the requested
 * attributes
 */
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	@SuppressWarnings("unused")
	private GameHost owner;
	
	/**
	 * Constructs a EGLConfigChooser that will return an EGL config
	 * with
	 * 		r, g, b, a = 0 (minimum)
	 * 		depth = 16
	 * 		stencil = 8
	 */
	EglConfigChooser(GameHost owner){
		this.owner = owner;
	}
	
	/**
	 * Will return an EGL config with the requested parameters
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// Only one config is requested, so configCounts[0] is at most 1.
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCounts = new int[1];
		// EGL treats these sizes as minimums. Any colour depth matches, while depth needs at least
		// 16 bits and stencil at least 8.
		int[] configSpec = new int[] {
			EGL10.EGL_RED_SIZE, 0,
			EGL10.EGL_GREEN_SIZE, 0,
			EGL10.EGL_BLUE_SIZE, 0,
			EGL10.EGL_ALPHA_SIZE, 0,
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_STENCIL_SIZE, 8,
			EGL10.EGL_NONE
		};
		
		// get the number of configurations that match the spec
		egl.eglChooseConfig(display, configSpec, configs, 1, configCounts);
		
		int[] value = new int[1];
		
		for (int i = 0; i < configCounts[0]; i++) {
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, value);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, value);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, value);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, value);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, value);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, value);
		}
		
		return configs[0];
	}
}
