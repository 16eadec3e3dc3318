package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A TEXT entity; its groups are read past, none is kept.
 */
final class Text extends DxfEntity
{
    Text(final DxfContext owner)
    {
        super(owner);
    }
}
