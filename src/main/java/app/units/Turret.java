/*
 * Turns a unit's body about the vertical axis and draws its mesh. update integrates heading from
 * turnRate, wraps it to [-180, 180], and writes a translation to the shared position combined with
 * that rotation into the body matrix the owner passed in, so the owner sees the result. It also
 * moves the bounding box and advances a 0-to-1 animation value for the mesh. Owners seed the
 * heading with setHeightTarget or setHeightNOW.
 */
package app.units;

import app.graphics.MeshSequence;
import app.graphics.math.BoundingBox;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

public final class Turret {
  private float heading;
  /**
   * Animation progress for flashEffect: reset to 0 by setHeightTarget, clamped at 1.
   */
  private float angleOffset;
  private Matrix4 rotationMatrix = new Matrix4();
  private Matrix4 pivotMatrix = new Matrix4();
  private Matrix4 baseTransform;
  private Matrix4 headTransform;
  private MeshSequence flashEffect;

  /**
   * Position vector shared with the owner, used as the translation.
   */
  private Vec3 lightColor;


  private BoundingBox lightModel;

  private float turnRate;

  public Turret(Matrix4 bodyTransform, Matrix4 headTransform, Vec3 headOffset, BoundingBox bounds, MeshSequence gun) {
    baseTransform = bodyTransform;
    this.headTransform = headTransform;
    flashEffect = gun;
    lightColor = headOffset;
    lightModel = bounds;
  }

  public float getHeading() {
    return heading;
  }

  public void draw(GL11 g1) {
    // The texture matrix takes headTransform for this draw and is reset to identity afterwards so
    // later draws are unaffected.
    g1.glMatrixMode(GL11.GL_TEXTURE);
    headTransform.loadGL(g1);
    g1.glMatrixMode(GL11.GL_MODELVIEW);
    PedestrianAssets.bindBody(g1);

    g1.glPushMatrix();
    baseTransform.multGL(g1);
    flashEffect.draw(g1, angleOffset);
    g1.glPopMatrix();
    g1.glMatrixMode(GL11.GL_TEXTURE);
    g1.glLoadIdentity();
    g1.glMatrixMode(GL11.GL_MODELVIEW);
  }

  public void drawAt(GL11 g, Matrix4 transform) {
    g.glPushMatrix();
    transform.multGL(g);
    baseTransform.multGL(g);
    flashEffect.draw(g, angleOffset);
    g.glPopMatrix();
  }

  public void setHeightTarget(float heading) {
    angleOffset = 0.0f;
    this.heading = heading;
  }

  public void setTurnRate(float rotationRate) {
    this.turnRate = rotationRate;
  }

  /**
   * update(0) rebuilds the matrices without turning or advancing the animation.
   */
  public void setHeightNOW(float heading) {
    this.heading = heading;
    update(0.0f);
  }

  public void update(float tick) {
    // Example: heading 170, turnRate 1, tick 10 gives 182, wrapped to -178.
    heading += turnRate * 1.2f * tick;

    while (heading < -180.0f) {
      heading += 360.0f;
    }

    while (heading > 180.0f) {
      heading -= 360.0f;
    }

    rotationMatrix.setIdentity();
    rotationMatrix.rotate(heading + 180.0f, 0.0f, 1.0f, 0.0f);

    pivotMatrix.setIdentity();
    pivotMatrix.translateBy(lightColor);
    pivotMatrix.multiplyInto(baseTransform, rotationMatrix);

    lightModel.translate(lightColor);

    if (angleOffset < 1.0f) {
      angleOffset += flashEffect.duration * tick;
      if (angleOffset > 1.0F) {
        angleOffset = 1.0F;
      }
    }
  }
}
