/*
 * Parses one block definition from a DXF token stream. Header groups set the flags, the name and
 * the base point. Each code-0 group whose keyword names a supported entity creates that entity,
 * lets it read its own groups and appends it to the entity list. Reading stops at keyword 40. The
 * list is then exposed either as read, or flattened so that inserts are replaced by the entities
 * of the blocks they reference.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class Block extends DxfObject
{
    /**
     * Bit field from group 70: bit 0 is tested by isAnonymous and bit 1 by isXref.
     */
    private int flags = 0;
    /**
     * Filled one axis at a time by groups 10, 20 and 30; an axis with no group keeps the value a
     * new Point3D starts with.
     */
    private Point3D basePoint = new Point3D();
    private static final int CODE_X = 10;
    private static final int CODE_Y = 20;
    private static final int CODE_Z = 30;
    private static final int CODE_NAME = 2;
    private static final int CODE_FLAGS = 70;
    /**
     * Package-visible because BlockTable.findBlock compares it directly; it stays empty until a
     * group 2 arrives.
     */
    String name = new String();
    /**
     * Package-visible so InsertEntity can enumerate and flatten it; its order is the order the
     * entities appear in the stream.
     */
    Vector<DxfEntity> entities = new Vector<DxfEntity>();

    Block(final DxfContext owner)
    {
        super(owner);
    }

    Block()
    {
    }

    private Point3D getBasePoint()
    {
        return basePoint;
    }

    final String getName()
    {
        return name;
    }

    private boolean isAnonymous()
    {
        // Tests bit 0 only, so flags 3 gives true here and in isXref, while flags 2 gives false
        // here.
        return (flags & 0x1) == 1;
    }

    private boolean isXref()
    {
        // Tests bit 1: flags 2 masks to 2 and returns true, while flags 1 masks to 0 and returns
        // false.
        return (flags & 0x2) == 2;
    }

    final Enumeration<DxfEntity> getEntities()
    {
        // Nested inserts come back as InsertEntity objects and are not expanded.
        return entities.elements();
    }

    final Enumeration<DxfEntity> getFlatEntities()
    {
        // The enumerator expands every insert into its block's entities when it is built, so
        // changes made to the list afterwards are not seen.
        return new BlockEnumerator(entities);
    }

    @Override
    final void read(final DxfTokenReader r)
    {
        // The loop ends only when a code-0 group carries keyword 40, so a stream that never
        // supplies it keeps the loop reading.
        boolean done = false;
        while (!done)
        {
            r.readGroup();
            switch (r.getCode())
            {
                // Group codes not listed here are skipped, so unknown header data does not end the
                // block.
                default:
                    r.skipGroup();
                    break;

                case CODE_FLAGS:
                    flags = r.getInt();
                    break;

                case CODE_NAME:
                    name = r.getString();
                    break;

                case CODE_X:
                    basePoint.setX(r.getDouble());
                    break;

                case CODE_Y:
                    basePoint.setY(r.getDouble());
                    break;

                case CODE_Z:
                    basePoint.setZ(r.getDouble());
                    break;

                // A code-0 group starts an entity; each supported keyword builds the matching
                // entity with this block's context and hands it the reader, so the entity consumes
                // its own groups before it is appended.
                case 0:
                    switch (r.getKeyword())
                    {
                        // For an unsupported keyword only its start group is skipped, and reading
                        // continues with the next group in the outer loop.
                        default:
                            r.skipGroup();
                            break;

                        case 25:
                            final Circle circle = new Circle(context);
                            circle.read(r);
                            entities.addElement(circle);
                            break;

                        case 15:
                            final Solid solid = new Solid(context);
                            solid.read(r);
                            entities.addElement(solid);
                            break;

                        case 16:
                            final Point point = new Point(context);
                            point.read(r);
                            entities.addElement(point);
                            break;

                        case 17:
                            final Polyline polyline = new Polyline(context);
                            polyline.read(r);
                            entities.addElement(polyline);
                            break;

                        case 19:
                            final Text text = new Text(context);
                            text.read(r);
                            entities.addElement(text);
                            break;

                        case 20:
                            final Attribute attr = new Attribute(context);
                            attr.read(r);
                            entities.addElement(attr);
                            break;

                        case 22:
                            final InsertEntity insert = new InsertEntity(context);
                            insert.read(r);
                            entities.addElement(insert);
                            break;

                        // Keyword 40 ends the block; it is not unread, so the caller resumes after
                        // it.
                        case 40:
                            done = true;
                            break;

                        case 23:
                            final Line line = new Line(context);
                            line.read(r);
                            entities.addElement(line);
                            break;

                        case 31:
                            final Leader leader = new Leader(context);
                            leader.read(r);
                            entities.addElement(leader);
                            break;

                        case 26:
                            final DxfPolyline dxfPolyline = new DxfPolyline(context);
                            dxfPolyline.read(r);
                            entities.addElement(dxfPolyline);
                            break;

                        case 28:
                            final Spline spline = new Spline(context);
                            spline.read(r);
                            entities.addElement(spline);
                            break;

                        case 30:
                            final Image image = new Image(context);
                            image.read(r);
                            entities.addElement(image);
                            break;

                        case 29:
                            final Hatch hatch = new Hatch(context);
                            hatch.read(r);
                            entities.addElement(hatch);
                            break;
                    }
                    break;
            }
        }
    }
}
