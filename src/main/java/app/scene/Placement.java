/*
 * A named map point read from a DataSource record in the order name, x, z; draw only stores these
 * for getLabel, getX and getZ and makes no GL calls.
 */
package app.scene;

import app.engine.GlDrawable;
import app.engine.Labeled;
import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

public final class Placement implements GlDrawable, Labeled {

	private float x, z;
	private String name;

	@Override
	public final String getLabel() {
		return name;
	}

	@Override
	public final void draw(DataSource data, GL11 gl11, String root, String name) {
		this.name = data.readName();
		this.x = data.readFloat();
		this.z = data.readFloat();
	}

	public final float getX() {
		return x;
	}

	public final float getZ() {
		return z;
	}
}
