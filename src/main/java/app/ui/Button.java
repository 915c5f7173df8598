/*
 * Touchable widget that draws an optional Sprite label and an optional localized TextLine, placed
 * inside its layout box by alignment. layout stores the box, positions both parts and sets the
 * TouchRegion bounds. draw rebuilds the text whenever the language has changed. register adds the
 * region to the TouchDispatcher singleton, and isPressed reports the pressed flag only while the
 * button is visible.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL11;

/**
 * Button widget, showing as a label.
 *
 */
public final class Button implements Element {
	private Sprite label = null;
	private TextLine sprite = null;
	boolean pressed = false, visible = true;
	
	private float x, y, width, height, textX, textY;
	
	private TouchRegion touchRegion = null;
	private Alignment alignment = Alignment.CENTER;
	/**
	 * Built in the field initializer, so it already exists when the constructor wraps it in the
	 * TouchRegion.
	 */
	private TouchHandler touchHandler = new ButtonTouchHandler(this);
	
	private Color texture;
	private float scale;
	private LocalizedString myStr;
	
	public Button() {
		this(null, null, null, 0, Alignment.CENTER);
	}
	
	public Button(String l) {
		this(l, null, null, 0, Alignment.CENTER);
	}
	
	public Button(Color textTexture, LocalizedString str, float s, Alignment alignment) {
		this(null, textTexture, str, s, alignment);
	}
	
	private Button(String l, Color textTexture, LocalizedString str, float s, Alignment align) {
		if (l != null) {
			label = new Sprite(l);
			label.setCentered(true);
			label.setFitToBox(false);
			label.setAutoSize();
		}
		touchRegion = new TouchRegion(touchHandler);
		texture = textTexture;
		scale = s;
		myStr = str;
		alignment = align;
		// At construction the stored box is still all zeros, so a real layout call is needed
		// before the text or touch bounds are placed correctly.
		rebuild();
	}
	
	private void rebuild() {
		if (myStr != null)
			sprite = new TextLine(texture, myStr, scale);
		layout(x, y, width, height);
	}
	
	/**
	 * Updates the auto sized label. 
	 */
	public final void refreshLabel() {
		if (label != null)
			label.setAutoSize();
	}
	
	/** {@inheritDoc} */
	@Override
	public final void layout(float x, float y, float maxWidth, float maxHeight) { 
		this.x = x;
		this.y = y;
		width = maxWidth;
		height = maxHeight;
		if (label != null)
			label.layout(x, y, maxWidth, maxHeight);
		if (sprite != null) {
			if (alignment == Alignment.CENTER) {
				// Text height is taken from getScale. For example, x 0, width 200, text width 80,
				// height 50 and scale 20 give textX 60 and textY 15.
				textX = x+(maxWidth/2)-(sprite.getWidth()/2);
				textY = y+(maxHeight/2)-(sprite.getScale()/2);
			} else if(alignment == Alignment.LEFT) {
				textX = x;
				textY = y+(maxHeight/2)-(sprite.getScale()/2);
			} else {
				textX = x+maxWidth-sprite.getWidth();
				textY = y+(maxHeight/2)-(sprite.getScale()/2);
			}
		}
		
		if (touchRegion != null)
			touchRegion.setBounds(x, x+maxWidth, y, y+maxHeight);
	}
	
	/**
	 * Only stores the value; positions change on the next layout or rebuild.
	 */
	public final void setAlignment(Alignment align) {
		alignment = align;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void draw(GL11 gl, float dt) {
		if(visible) {
			if (label != null)
				label.draw(gl, dt);
			
			if (sprite != null) {
				// Rebuilding makes a new TextLine from the new translation and reruns layout with
				// the stored box, since the text width may differ.
				if (myStr.isLanguageChanged())
					rebuild();
				sprite.draw(gl, textX, textY);
			}
		}
	}
	
	/**
	 * Activates a word wrap on the label.
	 */
	public final void activateLabel() {
		if (label != null)
			label.setFitToBox(true);
	}
	
	public final void show() {
		visible = true;
	}

	public final void hide() {
		visible = false;
	}
	
	/** Makes the button active in the UI (listening for touches, etc.) */
	public final void register() {
		pressed = false;
		TouchDispatcher.getInstance().register(touchRegion);
	}
	
	public final void release() {
		pressed = false;
	}
	
	/** Returns true after a click has completed on this button */
	public final boolean isPressed() {
		return (visible) ? pressed : false;
	}
	
}
