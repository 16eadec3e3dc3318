package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.rendering.Matrix;

import java.io.Serializable;

/**
 * Camera location in 3D space
 */
public class Camera3D implements Serializable, Cloneable {
  private static final long serialVersionUID = -8376002464674787206L;

  /**
   * When this is null, computeView applies only the camera's own rotation and position.
   */
  Shape3DGroup group = null;

  /**
   * World coordinate of camera position.
   */
  double x = 0, y = 300, z = 300;

  /**
   * Camera angle from horizon and rotation around vertical axis Z, in radians
   */
  double rotationX = Math.PI / 4, rotationZ = 0;

  /**
   * Creates default Camera3D
   *
   * @see #Camera3D(double x, double y, double z, double rotationX, double rotationZ)
   */
  public Camera3D() {
    // update() is empty here, and only the no-arg constructor calls it.
    update();
  }

  /**
   * Copy constructor
   */
  public Camera3D(Camera3D other) {
    this(other.group, other.x, other.y, other.z, other.rotationX,
        other.rotationZ);
  }

  /**
   * Creates Camera3D attached to the given group
   */
  public Camera3D(Shape3DGroup group, double x, double y, double z,
                  double rotationX, double rotationZ) {
    this(x, y, z, rotationX, rotationZ);
    this.group = group;
  }

  /**
   * Creates Camera3D object with given parameters
   *
   * @param x         - X coordinate
   * @param y         - Y coordinate
   * @param z         - Z coordinate
   * @param rotationX - camera angle from horizon, in radians
   * @param rotationZ - camera angle around vertical axis, in radians
   */
  public Camera3D(double x, double y, double z, double rotationX,
                  double rotationZ) {
    super();
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotationX = rotationX;
    this.rotationZ = rotationZ;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
  }

  public double getZ() {
    return z;
  }

  public void setZ(double z) {
    this.z = z;
  }

  /**
   * Combines the camera with the transforms of every enclosing shape, from the innermost outward,
   * up to the presentable the panel shows. The result is written into dc. Returns true only if any
   * of the five values changed. On any exception the camera's own values are used instead.
   */
  final boolean computeView(Camera3D dc, Matrix transform) {
    double ax, ay, az, arx, arz;
    try {
      // A non-null matrix passed in is reset and overwritten.
      if (transform == null) {
        transform = new Matrix(true);
      }
      else {
        transform.reset(true);
      }

      transform.rotateX(getRotationX());
      transform.rotateZ(getRotationZ());
      transform.translate(getX(), getY(), getZ());

      Shape activeShape = group;

      while (activeShape != null) {
        double soz;
        double sx, sy, sz;
        double rx, ry;
        // These defaults apply to shapes that have no Z offset, no Z scale and no X or Y rotation.
        soz = 0;
        sz = 1;
        rx = ry = 0;

        if (activeShape instanceof Shape3DGroup) {
          Shape3DGroup pg = (Shape3DGroup) activeShape;
          soz = pg.getZ();
          sz = pg.getScaleZ();
          rx = pg.getRotationX();
          ry = pg.getRotationY();
        }
        else if (activeShape instanceof ShapeEmbeddedObjectPresentation) {
          ShapeEmbeddedObjectPresentation po = ((ShapeEmbeddedObjectPresentation) activeShape);
          soz = po.getZ();
          sz = po.getScaleZ();
        }

        sx = activeShape.getScaleX();
        sy = activeShape.getScaleY();

        /* apply the shape's scale to the transform */
        if (sx != 1) {
          transform.a *= sx;
          transform.d *= sx;

          transform.b *= sx;
          transform.c *= sx;
        }

        if (sy != 1) {
          transform.f *= sy;
          transform.h *= sy;

          transform.e *= sy;
          transform.g *= sy;
        }

        if (sz != 1) {
          transform.k *= sz;
          transform.l *= sz;

          transform.i *= sz;
          transform.j *= sz;
        }

        transform.rotateX(rx);

        if (ry != 0) {
          // This is a rotation about Y by -ry, applied in place to rows a-d and i-l. The t values
          // keep the old a-d because the i-l update still needs them.
          double rym = Math.sin(-ry);
          double ryc = Math.cos(-ry);
          double t1;
          double t2;
          double t3;
          double t4;

          t1 = transform.a;
          t2 = transform.b;
          t3 = transform.c;
          t4 = transform.d;
          transform.a = ryc * t1 - rym * transform.i;
          transform.b = ryc * t2 - rym * transform.j;
          transform.c = ryc * t3 - rym * transform.k;
          transform.d = ryc * t4 - rym * transform.l;

          transform.i = rym * t1 + ryc * transform.i;
          transform.j = rym * t2 + ryc * transform.j;
          transform.k = rym * t3 + ryc * transform.k;
          transform.l = rym * t4 + ryc * transform.l;

        }

        transform.rotateZ(activeShape.getRotation());
        transform.translate(activeShape.getX(), activeShape.getY(), soz);

        if (activeShape instanceof ShapeTopLevelPresentationGroup) {
          ShapeTopLevelPresentationGroup root = (ShapeTopLevelPresentationGroup) activeShape;
          Presentable rootPresentable = root.getPresentable();
          Panel panel = rootPresentable.getPresentation().getPanel();
          Presentable panelPresentable = panel.getPresentable();

          // Stops here. Otherwise the walk goes on to the owner of this top-level group.
          if (panelPresentable == rootPresentable) {
            // reached the presentable shown by the panel itself
            break;
          }

          activeShape = root.getOwner();
        }
        else {
          activeShape = activeShape.getGroup();
        }
      }
      // d, h and l hold the accumulated translation, and the two angles are recovered from the
      // rotation part.
      ax = transform.d;
      ay = transform.h;
      az = transform.l;
      arx = -Math.atan2(-transform.j, Math.hypot(transform.b, transform.f));
      arz = Math.PI / 2 + Math.atan2(-transform.f, -transform.b);
    }
    catch (Exception e) {
      ax = getX();
      ay = getY();
      az = getZ();
      arx = getRotationX();
      arz = getRotationZ();
    }
    // Uses exact double comparison, so any change at all updates dc and returns true.
    if (ax != dc.x || ay != dc.y || az != dc.z || arz != dc.rotationZ ||
        arx != dc.rotationX) {
      dc.x = ax;
      dc.y = ay;
      dc.z = az;
      dc.rotationX = arx;
      dc.rotationZ = arz;
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns camera rotation around vertical axis Z, in radians
   *
   * @return camera rotation angle around vertical axis Z
   */
  public double getRotationZ() {
    return rotationZ;
  }

  /**
   * Sets camera rotation around vertical axis Z, in radians
   *
   * @param rotationZ camera rotation angle around vertical axis Z
   */
  public void setRotationZ(double rotationZ) {
    this.rotationZ = rotationZ;
  }

  /**
   * Returns camera angle from horizon, in radians
   *
   * @return camera angle from horizon, in radians
   */
  public double getRotationX() {
    return rotationX;
  }

  /**
   * Sets camera angle from horizon, in radians
   *
   * @param rotationX camera angle from horizon, in radians
   */
  public void setRotationX(double rotationX) {
    this.rotationX = rotationX;
  }

  /**
   * Sets the position of camera
   * to the point with coordinates (x, y, z)
   *
   * @param x - X coordinate
   * @param y - Y coordinate
   * @param z - Z coordinate
   */
  public void setPos(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void update() {
  }

  /**
   * This is a shallow copy, and the group reference is shared.
   */
  @Override
  public Camera3D clone() {
    try {
      return (Camera3D) super.clone();
    }
    catch (CloneNotSupportedException e) {
      return new Camera3D(this);
    }
  }

  final void setGroup(Shape3DGroup group) {
    this.group = group;
  }

  /**
   * Copies 3D camera coordinates into clipboard in the format
   * <pre>Camera:x,y,z,rotationX,rotationZ</pre>
   */
  public void copyToClipboard() {
    StringBuilder builder = new StringBuilder("Camera:");
    builder.append(formatNumber(x)).append(',');
    builder.append(formatNumber(y)).append(',');
    builder.append(formatNumber(z)).append(',');
    // Angles are written in degrees within (-180, 180]. For example, a rotationX of PI/4 gives
    // "45".
    builder.append(formatNumber(Math.toDegrees(normalizeAngle(rotationX))))
        .append(',');
    builder
        .append(formatNumber(Math.toDegrees(normalizeAngle(rotationZ))));
    Utilities.copyToClipboard(builder.toString());
  }

  /**
   * Rounds to two decimals and drops ".0" for whole values. For example, 12.3456 becomes "12.35"
   * and 3.0 becomes "3".
   */
  private static String formatNumber(double value) {
    double rounded = Math.round(value * 100) / 100.0;
    int asInt = (int) rounded;
    return rounded == asInt ? String.valueOf(asInt) :
        String.valueOf(rounded);
  }

  /**
   * Maps the angle into (-PI, PI]. % keeps the sign, so 3*PI/2 becomes -PI/2 and -3*PI/2 becomes
   * PI/2.
   */
  private static double normalizeAngle(double angle) {
    angle %= 2 * Math.PI;
    if (angle > Math.PI) {
      angle -= 2 * Math.PI;
    }
    else if (angle <= -Math.PI) {
      angle += 2 * Math.PI;
    }
    return angle;
  }

}
