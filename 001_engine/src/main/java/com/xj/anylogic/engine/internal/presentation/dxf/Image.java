package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A IMAGE entity; its groups are read past, none is kept.
 */
final class Image extends DxfEntity
{
    Image(final DxfContext owner)
    {
        super(owner);
    }
}
