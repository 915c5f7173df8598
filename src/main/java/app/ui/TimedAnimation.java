/*
 * Reveals a TextLabel step by step. draw adds one to the Counter total for each interval of
 * accumulated dt and hands the counter to the label. frameCount is the character count of the
 * text, and isFinished compares the total against it. reset jumps the total straight to
 * frameCount.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL11;

/**
 * Affiche une animation au rythme de "interval"
 * Frequence d'image constante
 *
 */
public final class TimedAnimation implements Element {
	private TextLabel sprite;
	private int frameCount;
	private Counter timer = new Counter(); // The target counter
	
	private float x, y;
	
	private float interval, elapsed = 0;
	
	public TimedAnimation(Color texture, LocalizedString str, float size, float timellement, int blocks[]) {
		interval = timellement;
		sprite = new TextLabel(texture, str, size, blocks);
		frameCount = str.toString().length();
		timer.setTotal(0);
	}
	
	public final void reset() {
		timer.setTotal(frameCount);
	}
	
	@Override
	public final void layout(float x, float y, float maxWidth, float maxHeight) {
		this.x = x;
		this.y = y;
		sprite.setWrapWidth(x + maxWidth);
	}
	
	@Override
	public final void draw(GL11 gl, float dt) {
		elapsed += dt;
		if (elapsed > interval) {
			// Loops until elapsed is no longer positive. For example, interval 100 and elapsed 250
			// add three steps and leave elapsed at -50.
			while (elapsed > 0) {
				timer.incrementTotal();
				elapsed -= interval;
			}
		}
		sprite.draw(gl, x, y, timer);
	}
	
	public final boolean isFinished() {
		return (timer.getTotal() >= frameCount);
	}

	@Override
	public final String toString() {
		return sprite.toString();
	}
}
