/*
 * Gives a flat, ordered view of a block's entities. The constructor walks the list once, replaces
 * each insert with its block's entities, expanded recursively, and stores the result. The
 * enumeration methods then walk that stored list by index.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

final class BlockEnumerator implements Enumeration
{
    private Vector<DxfEntity> items;
    private int index = 0;

    BlockEnumerator(final Vector<DxfEntity> list)
    {
        // The initial capacity is the top-level count; nested expansion can go beyond it, and the
        // list then grows by 64 slots at a time.
        items = new Vector<DxfEntity>(list.size(), 64);
        flatten(list.elements());
    }

    // inserts are replaced by the entities of their blocks, recursively
    private void flatten(final Enumeration<DxfEntity> entities)
    {
        while (entities.hasMoreElements())
        {
            final DxfEntity e = entities.nextElement();
            if (e instanceof InsertEntity)
                flatten(((InsertEntity) e).getFlatBlockEntities());
            else
                items.addElement(e);
        }
    }

    @Override
    public final boolean hasMoreElements()
    {
        return index < items.size();
    }

    private DxfEntity nextItem()
    {
        // Locking keeps the bounds check and the index increment together; once past the end,
        // NoSuchElementException is thrown.
        synchronized (items)
        {
            if (index < items.size())
                return items.elementAt(index++);
        }
        throw new NoSuchElementException("BlockEnumerator");
    }

    @Override
    public final Object nextElement()
    {
        return nextItem();
    }
}
