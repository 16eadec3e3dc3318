package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A SOLID entity; its groups are read past, none is kept.
 */
final class Solid extends DxfEntity
{
    Solid(final DxfContext owner)
    {
        super(owner);
    }
}
