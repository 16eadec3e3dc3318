package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A POINT entity; its groups are read past, none is kept.
 */
final class Point2 extends DxfEntity
{
    Point2(final DxfContext owner)
    {
        super(owner);
    }

    @Override
    String getName()
    {
        return "Point";
    }
}
