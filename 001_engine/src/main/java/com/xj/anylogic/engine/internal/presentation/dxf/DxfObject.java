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

    /**
     * Reads the groups up to the next group code 0 (the start of the next object), which it gives
     * back to the reader.
     */
    void read(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            if (r.getCode() == 0)
            {
                r.unread();
                return;
            }
            takeGroup(r);
        }
    }

    /**
     * Takes one group of this object; by default none is kept.
     */
    void takeGroup(final DxfTokenReader r)
    {
    }
}
