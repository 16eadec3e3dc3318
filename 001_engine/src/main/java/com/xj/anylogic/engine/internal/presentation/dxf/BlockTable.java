/*
 * Collects the block definitions of a DXF blocks section in read order and finds them by name for
 * inserts. Reading runs until a code-0 group with the ENDSEC keyword. Each group with keyword 18
 * starts a new Block, which reads itself before it is stored.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class BlockTable extends TableBase
{
    private Vector<Block> blocks = new Vector<Block>();

    BlockTable()
    {
    }

    BlockTable(final DxfContext owner)
    {
        super(owner);
    }

    /**
     * Linear search by exact, case-sensitive name; among duplicates the first one read wins, and
     * null means no block has that name.
     */
    final Block findBlock(final String name)
    {
        final Enumeration<Block> it = blocks.elements();
        while (it.hasMoreElements())
        {
            final Block b = it.nextElement();
            if (b.name.compareTo(name) == 0)
                return b;
        }
        return null;
    }

    private Enumeration<Block> getBlocks()
    {
        return blocks.elements();
    }

    @Override
    final void read(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            if (r.getCode() == 0 && r.getKeyword() == DxfTokenReader.ENDSEC)
                return;
            // Keyword 18 is tested whatever the group code; any other group is passed over by the
            // next readGroup.
            if (r.getKeyword() == 18)
            {
                final Block b = new Block(context);
                b.read(r);
                blocks.addElement(b);
            }
        }
    }
}
