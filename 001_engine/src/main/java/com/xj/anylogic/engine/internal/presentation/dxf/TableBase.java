/*
 * Adds no state to DxfObject; the no-argument constructor leaves context null.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

abstract class TableBase extends DxfObject
{
    TableBase()
    {
    }

    TableBase(final DxfContext owner)
    {
        super(owner);
    }
}
