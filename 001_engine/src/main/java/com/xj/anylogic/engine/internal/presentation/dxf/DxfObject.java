package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * Anything read from a DXF file: it belongs to the context that reads the file and reads its own
 * groups from the token reader.
 */
abstract class DxfObject
{
    DxfContext context;

    DxfObject()
    {
    }

    DxfObject(final DxfContext owner)
    {
        context = owner;
    }

    abstract void read(DxfTokenReader r);
}
