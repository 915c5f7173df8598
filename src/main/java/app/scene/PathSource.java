/*
 * A scene entry that names a path. draw reads a name from the data stream, opens
 * resourceRoot/name.path and loads it into the held Path. getPath exposes that Path and getLabel
 * returns its name, so draw must run first for either to carry loaded data.
 */
package app.scene;

import app.engine.GlDrawable;
import app.engine.Labeled;
import io.DataSource;
import io.FileSystem;
import app.graphics.math.Path;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

public final class PathSource implements GlDrawable, Labeled {
    private String pathName;
    private Vec3 position;
    private Path path;

    public PathSource() {
    	super();
    	this.position = new Vec3();
    	this.path = new Path();
    }
    
    @Override
	public final String getLabel() {
		return this.pathName;
	}

	@Override
	public final void draw(final DataSource source, final GL11 gl, final String resourceRoot, final String name) {
		this.pathName = source.readName();
		// The source is closed in finally even if loading throws. A root of maps and a name of
		// loop opens maps/loop.path.
		final DataSource pathSource = FileSystem.openSource(resourceRoot + "/" + this.pathName + ".path", true);
		try {
			this.path.load(pathSource);
		} finally {
			pathSource.close();
		}
	}

	public final Path getPath() {
		return this.path;
	}
}
