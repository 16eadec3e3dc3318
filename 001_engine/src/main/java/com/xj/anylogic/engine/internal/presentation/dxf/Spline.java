package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A SPLINE entity; its groups are read past, none is kept.
 */
final class Spline extends DxfEntity
{
    Spline(final DxfContext owner)
    {
        super(owner);
    }
}
