/*
 * Reads an insert entity that places a referenced block at a location, with scale, rotation and a
 * grid of columns and rows. read resolves the block by name through the context's block table, so
 * that block must already have been read. An unknown name leaves the reference null, and the
 * insert then yields no entities. When the attributes flag is 1, the Polyline children that follow
 * are read until keyword 27. BlockEnumerator calls getFlatBlockEntities to expand inserts
 * recursively.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class InsertEntity extends DxfEntity
{
    /**
     * Null until a group 2 names a block that the table holds; it stays null when the name is not
     * found.
     */
    Block block = null;
    Point3D location = new Point3D();
    /**
     * Scales start at 1, so an insert without groups 41 to 43 keeps the block's size.
     */
    double scaleX = 1.0;
    double scaleY = 1.0;
    private double scaleZ = 1.0;
    private boolean attributesFollow = false;
    double rotation = 0.0;
    /**
     * Set by groups 70, 71, 44 and 45; the defaults are one column, one row and zero spacing.
     */
    private int columnCount = 1;
    private int rowCount = 1;
    private double columnSpacing = 0.0;
    private double rowSpacing = 0.0;
    /**
     * Filled only by readChildren, which runs only when group 66 carried the value 1.
     */
    private Vector<Polyline> children = new Vector<Polyline>();

    private static final int CODE_ATTRIBUTES_FLAG = 66;
    private static final int CODE_NAME = 2;
    private static final int CODE_X = 10;
    private static final int CODE_Y = 20;
    private static final int CODE_Z = 30;
    private static final int CODE_SCALE_X = 41;
    private static final int CODE_SCALE_Y = 42;
    private static final int CODE_SCALE_Z = 43;
    private static final int CODE_ROTATION = 50;
    private static final int CODE_COLUMNS = 70;
    private static final int CODE_ROWS = 71;
    private static final int CODE_COLUMN_SPACING = 44;
    private static final int CODE_ROW_SPACING = 45;

    InsertEntity(final DxfContext owner)
    {
        super(owner);
    }

    InsertEntity()
    {
    }

    private Enumeration<Polyline> childElements()
    {
        return children.elements();
    }

    private boolean hasAttributes()
    {
        return attributesFollow;
    }

    private void markAttributes()
    {
        attributesFollow = true;
    }

    private static Block defaultBlock()
    {
        return null;
    }

    private int getColumns()
    {
        return columnCount;
    }

    private double getColumnSpacing()
    {
        return columnSpacing;
    }

    @Override
    final String getName()
    {
        return "Insert";
    }

    final Point3D getLocation()
    {
        return location;
    }

    final double getRotation()
    {
        return rotation;
    }

    private int getRows()
    {
        return rowCount;
    }

    private double getRowSpacing()
    {
        return rowSpacing;
    }

    @Override
    final double getScaleX()
    {
        return scaleX;
    }

    @Override
    final double getScaleY()
    {
        return scaleY;
    }

    private double getScaleZ()
    {
        return scaleZ;
    }

    final Enumeration<DxfEntity> getBlockEntities()
    {
        // A null block gives a fresh empty enumeration rather than null, so callers can iterate
        // without a check.
        if (block == null)
            return new Vector<DxfEntity>().elements();
        return block.entities.elements();
    }

    final Enumeration<DxfEntity> getFlatBlockEntities()
    {
        if (block == null)
            return new Vector<DxfEntity>().elements();
        // Unlike getBlockEntities, this expands nested inserts inside the block into their own
        // entities.
        return new BlockEnumerator(block.entities);
    }

    @Override
    final void read(final DxfTokenReader r)
    {
        int attributeFlag = 0;
        // The flag is kept local and used only after the main loop, so the children are read after
        // the insert's own groups.
        boolean done = false;
        while (!done)
        {
            r.readGroup();
            // group codes shared by all entities are handled by the base class
            if (readCommonGroup(r))
                continue;
            switch (r.getCode())
            {
                default:
                    r.skipGroup();
                    break;

                // A code-9 or code-0 group starts something else, so it ends this entity.
                case 9:
                    done = true;
                    break;

                case 0:
                    done = true;
                    break;

                case CODE_ATTRIBUTES_FLAG:
                    attributeFlag = r.getInt();
                    break;

                case CODE_NAME:
                    // The name is looked up at once, so the block table must already hold the
                    // block; otherwise block becomes null.
                    block = context.blockTable.findBlock(r.getString());
                    break;

                case CODE_X:
                    location.setX(r.getDouble());
                    break;

                case CODE_Y:
                    location.setY(r.getDouble());
                    break;

                case CODE_Z:
                    location.setZ(r.getDouble());
                    break;

                case CODE_SCALE_X:
                    scaleX = r.getDouble();
                    break;

                case CODE_SCALE_Y:
                    scaleY = r.getDouble();
                    break;

                case CODE_SCALE_Z:
                    scaleZ = r.getDouble();
                    break;

                case CODE_ROTATION:
                    rotation = r.getDouble();
                    break;

                case CODE_COLUMNS:
                    columnCount = r.getInt();
                    break;

                case CODE_ROWS:
                    rowCount = r.getInt();
                    break;

                case CODE_COLUMN_SPACING:
                    columnSpacing = r.getDouble();
                    break;

                case CODE_ROW_SPACING:
                    rowSpacing = r.getDouble();
                    break;
            }
        }
        // the group that ended the entity belongs to the next one
        r.unread();
        // Only the value 1 starts child reading; any other value, or no group 66 at all, leaves
        // children empty.
        if (attributeFlag == 1)
            readChildren(r);
    }

    private void readChildren(final DxfTokenReader r)
    {
        // Because read unread the group that ended the insert, the first readGroup here returns
        // that group again, so a polyline that starts right after the insert is caught by keyword
        // 17.
        boolean done = false;
        while (!done)
        {
            r.readGroup();
            // Dispatch is on the keyword alone: keyword 17 builds a Polyline that reads its own
            // groups, keyword 27 ends the list and is consumed, and anything else is skipped.
            switch (r.getKeyword())
            {
                case 17:
                    final Polyline polyline = new Polyline(context);
                    polyline.read(r);
                    children.addElement(polyline);
                    break;

                case 27:
                    done = true;
                    break;

                default:
                    r.skipGroup();
                    break;
            }
        }
    }
}
