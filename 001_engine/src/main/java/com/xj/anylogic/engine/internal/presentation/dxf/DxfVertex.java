/*
 * Reads one vertex's coordinates into point and stops at the next code-0 group, which it leaves in
 * the reader for the caller.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A VERTEX of a POLYLINE: its location (groups 10, 20, 30).
 */
final class DxfVertex extends DxfEntity
{
    final Point3D point = new Point3D();

    DxfVertex(final DxfContext owner)
    {
        super(owner);
    }

    @Override
    final void read(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            // Groups that readCommonGroup accepts never reach the switch below.
            if (readCommonGroup(r))
                continue;
            switch (r.getCode())
            {
                case 0:
                    // Pushing the code-0 group back lets the caller read the next object's start.
                    r.unread();
                    return;

                // An axis whose group is missing keeps its initial 0.0.
                case 10:
                    point.setX(r.getDouble());
                    break;

                case 20:
                    point.setY(r.getDouble());
                    break;

                case 30:
                    point.setZ(r.getDouble());
                    break;

                default:
                    break;
            }
        }
    }
}
