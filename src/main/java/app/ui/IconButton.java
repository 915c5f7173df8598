package app.ui;

import javax.microedition.khronos.opengles.GL11;

// Button with an icon drawn over a background sprite
public final class IconButton implements Element {
	// properties
	float boundsX;
	float boundsY;
	float offsetX;
	float offsetY;
	float iconSize;
	float animX;
	float animY;
	float targetX;
	float targetY;

	private TouchRegion node;

	// touch handler
	private TouchHandler touchHandler;

	// child elements
	private Sprite background;
	Sprite icon;
	
	// relative size of the icon, compared to the button
	private float iconScale;

	/**
	 * Touches go to a DragTouchHandler. The region receives them only after attach().
	 */
	public IconButton(String background, String icon) {
		// set default state
		this.boundsX = 0.0f;
		this.boundsY = 0.0f;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.iconSize = 0.0f;
		this.animX = 0.0f;
		this.animY = 0.0f;
		this.targetX = 0.0f;
		this.targetY = 0.0f;

		this.node = null;

		// set up touch events
		touchHandler = new DragTouchHandler(this);

		// create child elements
		this.background = new Sprite(background);
		this.background.setCentered(true);
		this.background.setFitToBox(false);
		this.background.setAutoSize();
		this.icon = new Sprite(icon);
		this.icon.setCentered(true);
		this.icon.setFitToBox(false);
		this.icon.setAutoSize();
		
		// default icon size
		iconScale = 0.5f;
		
		node = new TouchRegion(touchHandler);
	}

	public final void attach() {
		TouchDispatcher.getInstance().register(node);
	}
	
	public final void layout(float x, float y, float w, float h) {
		boundsX = x;
		boundsY = y;
		
		// maintain icon scale
		iconSize = iconScale * w;
		
		// keep the icon centered
		offsetX = w / 2.0f - iconSize / 2.0f;
		offsetY = w / 2.0f - iconSize / 2.0f;
		
		// set background
		background.setTransform(x, y, w, w);

		// reset animation values
		animX = 0.0f;
		animY = 0.0f;

		// set transform
		icon.setTransform(offsetX + x, offsetX + y, iconSize, iconSize);
		
		if (node != null) {
			node.setBounds(x, x + w, y, y + h);
		}
	}
	
	public final void draw(GL11 gl, float dt) {
		background.draw(gl, dt);
		icon.draw(gl, dt);
	}
	
	public final float getAnimX() {
		// The drag is normalised by the centring offset. Before layout, offsetY is 0 and this
		// returns NaN.
		return animX / offsetY;
	}
	
	public final float getAnimY() {
		// Negated so that dragging up, against the downward y axis, is positive.
		return -animY / offsetY;
	}
}
