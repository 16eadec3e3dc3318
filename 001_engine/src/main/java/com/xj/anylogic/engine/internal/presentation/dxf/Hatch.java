package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A HATCH entity; its groups are read past, none is kept.
 */
final class Hatch extends DxfEntity
{
    Hatch(final DxfContext owner)
    {
        super(owner);
    }
}
