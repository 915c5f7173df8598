/*
 * Pairs a background button with an icon sprite drawn centred on it at 70% of its size. Layout,
 * drawing and visibility go to both parts, while press state comes only from the background button
 * and is gated by the enabled flag.
 */
package com.telrafen.mission;

import app.ui.Button;
import app.ui.Element;
import app.ui.Sprite;
import javax.microedition.khronos.opengles.GL11;

public final class ActionButton implements Element {

	private float red, green, blue, scale;
	private boolean enabled = true;
	private Button button;
	private Sprite iconSprite;

	public ActionButton(String background, String icon) {
		button = new Button(background);
		iconSprite = new Sprite(icon);
		scale = .7f;
	}

	public final void setColor(float r, float g, float b) {
		iconSprite.setColor(r, g, b);
		red = r;
		green = g;
		blue = b;
	}

	@Override
	public final void layout(float x, float y, float w, float h) {
		button.layout(x, y, w, h);
		// The icon is inset by (1 - scale) / 2 of the box on each side, so with w = 100 and scale
		// 0.7 it starts 15 in from x and is 70 wide.
		iconSprite.layout(x + w * (1.0f - scale) / 2.0f, y + h * (1.0f - scale) / 2f, w * scale, h * scale);
	}

	@Override
	public final void draw(GL11 gl, float dt) {
		button.draw(gl, dt);
		iconSprite.draw(gl, dt);
	}

	public final boolean isPressed() {
		// Only the background button takes input; the icon sprite never affects the result.
		return enabled && button.isPressed();
	}

	// convenience methods

	public final void reset() {
		// Re-registers the background button, as TouchControls.reset does after clearing the touch
		// dispatcher.
		button.register();
	}

	public final void hide() {
		button.hide();
		iconSprite.hide();
	}

	public final void show() {
		button.show();
		iconSprite.show();
	}
}
