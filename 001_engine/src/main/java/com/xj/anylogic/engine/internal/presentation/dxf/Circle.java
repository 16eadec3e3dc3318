package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A CIRCLE entity; its groups are read past, none is kept.
 */
final class Circle extends DxfEntity
{
    Circle(final DxfContext owner)
    {
        super(owner);
    }
}
