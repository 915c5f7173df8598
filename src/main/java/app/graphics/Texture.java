/*
 * Wraps one image-based GL texture. The constructor stores a path. load creates the GL name, sets
 * repeat wrapping and filtering, decodes ".jpg" if present and otherwise ".png", uploads the image
 * and drops the path. bind and delete use the stored name. load needs a current GL context, and
 * bind before load binds name 0.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import io.DataSource;
import io.FileSystem;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

public final class Texture {

    private String path = null;
    private int textureId;
    private boolean loaded = false;
    private int handle[] = new int[1];

    public Texture(String resourcePath) {
        path = resourcePath;
    }

    protected void load(GL11 gl) {
    	
        if (loaded)
            return;
        
        // The flag is set before any work, so later calls return at once even if this one throws
        // partway.
        loaded = true;
        
        String modelPath = path;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        // ModelCache.quality is the decoder's downsampling factor; with 2, width and height are
        // each halved.
        options.inSampleSize = ModelCache.quality;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // mipmapped filtering when smoothing is enabled
        boolean filteredMode = ModelCache.smoothing;

        // now do the actual opengl upload
        gl.glGenTextures(1, handle, 0);
        int id = handle[0];

        gl.glBindTexture(GL11.GL_TEXTURE_2D, id);

        // configure wrapping
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                GL11.GL_REPEAT);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                GL11.GL_REPEAT);

        // configure filtering
        if (filteredMode) {
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                    GL11.GL_LINEAR);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_LINEAR_MIPMAP_NEAREST);
        } else {
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_LINEAR);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                    GL11.GL_LINEAR);
        }

        DataSource src = null;
        
        // A ".jpg" beside the base path takes precedence over ".png".
        if (FileSystem.exists2(modelPath + ".jpg")) {
        	src = FileSystem.openSource(modelPath + ".jpg", false);
        } else {
        	src = FileSystem.openSource(modelPath + ".png", false);
        }
        
        

        InputStream input = src.getStream();
        Bitmap image = BitmapFactory.decodeStream(input, null, options);

        try {
            input.close();
        } catch (Throwable t) {
        }
        
        // This must come before texImage2D so that the upload itself builds the mip chain that
        // LINEAR_MIPMAP_NEAREST samples from.
        if (filteredMode) {
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP,
                    1.0f);
        }

        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, image, 0);

        // The bitmap is freed right after upload, since GL now holds its own copy of the pixels.
        image.recycle();

        textureId = id;

        path = null; // to free memory
        src.close();
    }
    
    /**
     * Leaves the loaded flag set, so load will not recreate the texture on this object.
     */
    protected void delete(GL11 gl) {
    	gl.glDeleteTextures(1, handle, 0);
    }

    public void bind(GL11 gl) {
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
    }

}
