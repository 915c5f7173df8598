package app.graphics;

import javax.microedition.khronos.opengles.GL11;

/**
 * Utility class to hold and apply GL colors.
 */
public final class GlColor {

    public static float red = 1f;
    private static float green = 1f;
    private static float blue = 1f;

    /**
     * There is one save slot, so a second pushColor overwrites the first saved color; calls do not
     * nest.
     */
    private static float sR = 1f;
    private static float sG = 1f;
    private static float sB = 1f;

    /**
     * Restores the color saved by the last call to pushColor.
     */
    public static void restoreColor() {
        // Restoring only changes the state color; applyColor must follow to reach GL.
        setColor(sR, sG, sB);
    }

    /**
     * Sets the state color.
     */
    public static void setColor(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }
    
    /**
     * Applies the state color to the GL pipeline.
     */
    public static void applyColor(GL11 gl) {
    	gl.glColor4f(red,green,blue, 1f);
    }
    
    public static void applyColorAlpha(GL11 gl, float alpha) {
    	gl.glColor4f(red,green,blue, alpha);
    }

    /**
     * Saves the state color and makes the given color the current.
     */
    public static void pushColor(float r, float g, float b) {
        // The old color is saved before setColor replaces it.
        sB = blue;
        sG = green;
        sR = red;

        setColor(r, g, b);
    }
    
    /**
     * Applies the state color to the GL pipeline,
     * scaling the color intencity.
     *
     * @param scale amount of scale
     */
    public static void applyColorScaled(GL11 gl, float scale) {
    	// Scale multiplies only RGB; scale 0.5 on white gives (0.5, 0.5, 0.5) at alpha 1.
    	gl.glColor4f(red*scale,green*scale,blue*scale, 1f);
    }

}
