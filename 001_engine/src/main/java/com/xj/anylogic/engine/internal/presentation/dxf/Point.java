package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A POINT entity; its groups are read past, none is kept.
 */
final class Point extends DxfEntity
{
    Point(final DxfContext owner)
    {
        super(owner);
    }
}
