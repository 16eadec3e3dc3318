package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A LEADER entity; its groups are read past, none is kept.
 */
final class Leader extends DxfEntity
{
    Leader(final DxfContext owner)
    {
        super(owner);
    }
}
