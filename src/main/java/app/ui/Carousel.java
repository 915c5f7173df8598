package app.ui;

import javax.microedition.khronos.opengles.GL11;

/**
 * Changes between a list of elements.
 *
 */
public final class Carousel implements Element {
	/**
	 * Package-visible. Up to 8 frames.
	 */
	int index = 0, count = 0; // The current frame; the number of frames
	private Color[] textures = new Color[8];
	private LocalizedString[] locales = new LocalizedString[8];
	private TextLine sprite = null, currentSprite = null;
	private Sprite label = null;
	boolean visible = true;
	
	private float x, y, width, height, contentX, contentY;
	
	private TouchRegion touchRegion = null;
	private Alignment alignment = Alignment.CENTER;
	/**
	 * Initialised before the constructor body, so the TouchRegion receives it.
	 */
	private TouchHandler touchHandler = new PagerTouchHandler(this);
	
	private float scale;
	
	public Carousel(float s, Alignment a) {
		// A carousel without a prefix shows only frame text.
		this(null, null, s, a);
	}
	
	public Carousel(Color textTexture, LocalizedString str, float s, Alignment a) {
		if (str != null)
			sprite = new TextLine(textTexture, str, s);
		touchRegion = new TouchRegion(touchHandler);
		scale = s;
		alignment = a;
		refresh();
	}
	
	/**
	 * Returns the index that is currently displayed.
	 */
	public final int getIndex() {
		return index;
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
		// This local height shadows the field and holds the frame line's height.
		float widthChar = 0, height = 0;
		if (currentSprite != null) {
			widthChar = currentSprite.getWidth();
			height = currentSprite.getScale();
		}
		
		// Add the line width to the label width (if any) and center the result horizontally
		float w = 0;
		// w is the prefix width plus the frame width, so both are aligned as one line.
		if (currentSprite != null)
			w += widthChar;
		if (sprite != null)
			w += sprite.getWidth();
		
		// With no current frame, the previous content position is kept.
		if (currentSprite != null) {
			if (alignment == Alignment.CENTER) {
				contentX = x+(maxWidth/2)-(w/2);
				contentY = y+(maxHeight/2)-(height/2);
			} else if(alignment == Alignment.LEFT) {
				contentX = x;
				contentY = y+(maxHeight/2)-(height/2);
			} else {
				contentX = x+maxWidth-w;
				contentY = y+(maxHeight/2)-(height/2);
			}
		}
		
		if (touchRegion != null)
			touchRegion.setBounds(x, x+maxWidth, y, y+maxHeight);
	}

	/**
	 * Sets the frame index, wrapping to the first frame when out of range.
	 */
	public final void setIndex(int v) {
		// Values at or above count wrap to 0; with no frames, every such value becomes 0.
		index = v;
		if (index >= count)
			index = 0;
		refresh();
	}
	
	public final void addFrame(Color f, LocalizedString str) {
		textures[count] = f;
		locales[count] = str;
		count++;
		// The index is unchanged, so the shown frame stays the same while frames are added.
		refresh();
	}
	
	/** {@inheritDoc} */
	@Override
	public final void draw(GL11 gl, float dt) {
		if (visible) {
			if (label != null)
				label.draw(gl, dt);
			
			// Use current frame
			if (locales[index] != null) {
				// A language switch rebuilds the frame line and its layout before drawing.
				if (locales[index].isLanguageChanged())
					refresh();
				if (currentSprite != null) {
					if (sprite != null) {
						sprite.draw(gl, contentX, contentY);
						// The frame text follows directly after the prefix.
						currentSprite.draw(gl, contentX+sprite.getWidth(), contentY);
					} else
						currentSprite.draw(gl, contentX, contentY);
				}
			}
		}
	}
	
	/** Updates the locale language strings */
	public final void refresh() {
		if (locales[index] != null)
			currentSprite = new TextLine(textures[index], locales[index], scale);
		else
			currentSprite = null;
		// Re-runs layout with the stored rectangle because the new line's width may differ.
		layout(x, y, width, height);
	}
	
	/** Makes the carousel active in the UI (listening for touches, etc.) */
	public final void register() {
		TouchDispatcher.getInstance().register(touchRegion);
	}
	
}
