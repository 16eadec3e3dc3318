package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A LINE entity; its groups are read past, none is kept.
 */
final class Line extends DxfEntity
{
    Line(final DxfContext owner)
    {
        super(owner);
    }
}
