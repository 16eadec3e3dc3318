/*
 * A mutable 3D point whose coordinates start at 0.0 and are set one axis at a time.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class Point3D
{
    double x = 0.0;
    double y = 0.0;
    double z = 0.0;

    Point3D()
    {
    }

    final void setX(final double x)
    {
        this.x = x;
    }

    final void setY(final double y)
    {
        this.y = y;
    }

    final void setZ(final double z)
    {
        this.z = z;
    }
}
