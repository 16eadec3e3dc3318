package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * An entry of the VIEW table; its groups are read past, none is kept.
 */
final class View extends DxfObject
{
    View(final DxfContext owner)
    {
        super(owner);
    }
}
