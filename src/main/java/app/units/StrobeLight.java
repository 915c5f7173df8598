/*
 * Draws a blinking additive glow at an offset from a shared transform; advancing and drawing both
 * act only while GameSettings.fastMode is set. advance moves a phase through a 2000-unit cycle and
 * draw turns that phase into an alpha pulse.
 */
package app.units;

import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import javax.microedition.khronos.opengles.GL11;

public final class StrobeLight {

  private MeshBuffer strobeModel;
  private Texture glowModel;

  private float phase = 0.0f;
  private Vec3 lightColor;
  private Matrix4 transform;

  public StrobeLight(Matrix4 transform, Vec3 lightColor) {
    this.lightColor = lightColor;
    this.transform = transform;
    strobeModel = BufferPool.getInstance().getMesh("particles/strobe");
    glowModel = ModelCache.getInstance().load("particles/part2");
  }
  
  public void advance(float tick) {
    if (GameSettings.fastMode) {
      phase += tick;
      if (phase > 2000.0f) {
        phase -= 2000.0f;
      }
    }
  }

  public void draw(GL11 g) {
    if (GameSettings.fastMode) {
      g.glEnable(GL11.GL_BLEND);
      g.glDisable(GL11.GL_ALPHA_TEST);
      glowModel.bind(g);
      g.glDepthMask(false);
      g.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      g.glPushMatrix();
      transform.multGL(g);
      // Triangle pulse: clamped to 0 for phase up to 500 and from 1500, peak 1 at 1000; e.g. phase
      // 750 gives 2 * (0.5 - 0.25) = 0.5.
      float yaw = 2.0F * (0.5F - Math.abs((phase - 1000.0f) / 1000.0F));
      if (yaw < 0.0F) {
        yaw = 0.0F;
      }
      if (yaw > 1.0F) {
        yaw = 1.0F;
      }
      g.glPushMatrix();
      lightColor.glTranslate(g);
      // Alpha ranges from 0.2 to 1.2 as the pulse rises.
      g.glColor4f(0.7294118F, 1.0F, 0.4F, 0.2F + yaw);
      strobeModel.draw(g);
      g.glPopMatrix();
      g.glPopMatrix();
      // Blend, depth writes and alpha test are put back for later opaque drawing.
      GlColor.applyColor(g);
      g.glDepthMask(true);
      g.glDisable(GL11.GL_BLEND);
      g.glEnable(GL11.GL_ALPHA_TEST);
    }
  }
}
