package app.engine;

import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

/**
 * An object which supports rendering by means of GLES 1.1
 * 
 * @see GL11
 */
public interface GlDrawable {
	/**
	 * Draws this object by means of GLES 1.1
	 * 
	 * @see io.DataSource
	 * @see javax.microedition.khronos.opengles.GL11
	 */
	public void draw(DataSource source, GL11 context, String vShader, String fShader);
}
