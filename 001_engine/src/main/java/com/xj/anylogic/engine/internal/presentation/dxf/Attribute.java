package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A ATTRIB entity; its groups are read past, none is kept.
 */
final class Attribute extends DxfEntity
{
    Attribute(final DxfContext owner)
    {
        super(owner);
    }
}
