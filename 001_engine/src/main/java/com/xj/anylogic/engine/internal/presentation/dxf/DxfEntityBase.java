/*
 * Adds no state to DxfObject; the no-argument constructor leaves context null.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

abstract class DxfEntityBase extends DxfObject
{
    DxfEntityBase()
    {
    }

    DxfEntityBase(final DxfContext owner)
    {
        super(owner);
    }
}
