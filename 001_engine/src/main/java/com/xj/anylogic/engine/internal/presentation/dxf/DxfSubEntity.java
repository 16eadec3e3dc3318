package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A sub-entity; its groups are read past, none is kept.
 */
final class DxfSubEntity extends DxfEntity
{
    DxfSubEntity(final DxfContext owner)
    {
        super(owner);
    }
}
