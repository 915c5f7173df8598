/*
 * Mutable RGB color with float channels; the no-argument constructor yields white (1, 1, 1).
 */
package app.ui;

// RGB color
public final class Color {
	public float red;
	public float green;
	public float blue;
	
	public Color() {
		this(1.0f, 1.0f, 1.0f);
	}
	
	public Color(float r, float g, float b) {
		this.red = r;
		this.green = g;
		this.blue = b;
	}
}
