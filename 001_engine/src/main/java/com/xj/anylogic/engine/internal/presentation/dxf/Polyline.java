package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A LWPOLYLINE entity; its groups are read past, none is kept.
 */
final class Polyline extends DxfEntity
{
    Polyline(final DxfContext owner)
    {
        super(owner);
    }
}
