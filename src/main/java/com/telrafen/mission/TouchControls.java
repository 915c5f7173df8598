/*
 * Builds and draws a touch HUD with a pause icon, movement pad, three action buttons, weapon
 * selector and life and shield bars, all sized from the screen height. Each draw reads the camera
 * rig's current target, scales the bars from its values and shows or hides each action button from
 * its flags. The query methods combine touch with keyboard so either can drive the rig. reset
 * clears the touch dispatcher and re-registers the pad and buttons.
 */
package com.telrafen.mission;

import ai.CameraRig;
import app.engine.KeyInput;
import app.engine.WorldRenderer;
import app.graphics.Renderer;
import app.units.Vehicle2;
import app.ui.IconButton;
import app.ui.RootView;
import app.ui.Sprite;
import app.ui.TouchDispatcher;
import app.ui.WidgetGroup;
import javax.microedition.khronos.opengles.GL11;

public final class TouchControls {
	
	// display
	private RootView hud;
	
	// input
	private Sprite pauseButton;
	private IconButton movePad;
	private ActionButton fireButton, altButton1, altButton2;
	private RadarHud weaponSelector;
	
	// indicators
	private ControlsHint lifeBar, shieldBar;
	
	// unit data
	private CameraRig playerSource;
	
	public TouchControls(GL11 gl, float w, float h, boolean canCycleWeapons) {
		
		// size
		float margin = h / 20.0f;
		float buttonHeight = h / 8.0f;
		float padHeight = h / 3.0f;
		float fireHeight = h / 4.0f;
		float innerHeight = h / 6.0f;
		float barHeight = fireHeight / 8.0f;
		
		// sprites
		movePad = new IconButton("ui/pad", "ui/knob");
		pauseButton = new Sprite("ui/pausebutton_icon");
		fireButton = new ActionButton("ui/firebutton", "ui/altbutton1_icon");
		altButton1 = new ActionButton("ui/firebutton", "ui/altbutton1_icon");
		altButton2 = new ActionButton("ui/firebutton", "ui/altbutton1_icon");
		// The three action buttons share the same images and differ only by icon colour.
		fireButton.setColor(240f / 255f, 1, 0);
		altButton1.setColor(172f / 255f, 245f / 255f, 107f / 255f);
		altButton2.setColor(139f / 255f, 157f / 255f, 248f / 255f);
		weaponSelector = new RadarHud(canCycleWeapons);
		lifeBar = new ControlsHint("ui/life", "ui/life_back");
		shieldBar = new ControlsHint("ui/shield", "ui/life_back");
		
		// layout
		WidgetGroup dock = new WidgetGroup();
		dock.add(pauseButton, 0, 0, buttonHeight, buttonHeight);
		dock.add(movePad, margin, h - margin - padHeight, padHeight, padHeight);
		// With w = 800 and h = 480, the fire button sits at (656, 336), altButton1 to its left at
		// (576, 376) and altButton2 above at (696, 256).
		dock.add(fireButton, w - fireHeight - margin, h - fireHeight - margin, fireHeight, fireHeight);
		dock.add(altButton1, w - fireHeight - innerHeight - margin, h - innerHeight - margin, innerHeight, innerHeight);
		dock.add(altButton2, w - innerHeight - margin, h - fireHeight - margin - innerHeight, innerHeight, innerHeight);
		dock.add(weaponSelector, margin, margin, padHeight, padHeight);
		dock.add(lifeBar, w - margin - fireHeight, margin, fireHeight, barHeight);
		// The shield bar sits one bar height plus a sixth of the margin below the life bar, so it
		// starts at y = 43 at h = 480.
		dock.add(shieldBar, w - margin - fireHeight, margin + barHeight + margin / 6.0f, fireHeight, barHeight);
		
		// root view
		hud = new RootView(dock, Renderer.getWidth(), Renderer.getHeight());
		hud.layout();
		
		// dynamic sources
		playerSource = WorldRenderer.getInstance().getEnvironment();
	}
	
	public final void reset() {
		
		TouchDispatcher.getInstance().clear();
		
		movePad.attach();
		fireButton.reset();
		altButton1.reset();
		altButton2.reset();
	}
	
	public final void draw(GL11 gl, float delta) {
		
		// refresh HUD.
		Vehicle2 target = playerSource.getTarget();
		// Without a target the whole HUD, including the pause icon, is skipped for the frame.
		if (target == null) return;
		
		// Values are divided by 100, so a getMinRange of 75 gives the life bar a scale of 0.75.
		lifeBar.setTextureScale(target.getMinRange() / 100.0f);
		shieldBar.setTextureScale(target.getMaxRange() / 100.0f);

		if (target.canAim()) {
			fireButton.show();
		} else {
			fireButton.hide();
		}
		
		if (target.isHidden()) {
			altButton1.show();
		} else {
			altButton1.hide();
		}
		
		if (target.isSolid()) {
			altButton2.show();
		} else {
			altButton2.hide();
		}

		// draw over scene.
		hud.draw(gl, delta);
	}
	
	public final boolean isFireHeld() {
		return fireButton.isPressed() || KeyInput.isConfirm();
	}
	
	public final boolean isAltHeld() {
		return altButton1.isPressed() || KeyInput.isFire();
	}
	
	public final boolean isThirdHeld() {
		return altButton2.isPressed() || KeyInput.isBoost();
	}
	
	public final float getSteerX() {
		// Keys override the pad and left wins over right; otherwise the pad's knob X is returned.
		return KeyInput.isLeft() ? -1.0f : KeyInput.isRight() ? 1.0f : movePad.getAnimX();
	}
	
	public final float getSteerY() {
		// Up gives +1 and down gives -1, with up winning; otherwise the pad's knob Y is returned.
		return KeyInput.isUp() ? +1.0f : KeyInput.isDown() ? -1.0f : movePad.getAnimY();
	}
}
