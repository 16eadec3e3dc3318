package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Yields entities with every InsertEntity replaced by its flat block entities, in order. The list
 * is built once in the constructor, so later changes to the source vector are not seen.
 */
final class BlockEnumerator2 implements Enumeration
{

    private Vector<DxfEntity> entities;

    private int index = 0;


    BlockEnumerator2(Vector<DxfEntity> entitiesVector)
    {
        // The initial capacity is the source size, and the vector grows in steps of 64 when
        // inserts expand.
        entities = new Vector<DxfEntity>(entitiesVector.size(), 64);
        addFlattened(entitiesVector.elements());
    }

    @Override
    public final boolean hasMoreElements()
    {
        if (index < entities.size())
        {
            return true;
        }

        return false;
    }

    private DxfEntity nextBlockElement()
    {

        synchronized (entities)
        {
            if (index < entities.size())
            {
                return entities.elementAt(index++);
            }
        }
        // Reached only past the end, as the Enumeration contract requires.
        throw new NoSuchElementException("BlockEnumerator");
    }

    private void addFlattened(Enumeration<DxfEntity> enumeration)
    {
        while (enumeration.hasMoreElements())
        {
            final DxfEntity entity = enumeration.nextElement();
            if (entity instanceof InsertEntity)
            {
                final InsertEntity insert = (InsertEntity) entity;
                // The block's entities are flattened again, so nested inserts expand too, and
                // recursion depth follows nesting depth.
                addFlattened(insert.getFlatBlockEntities());
            }
            else
            {
                entities.addElement(entity);
            }
        }
    }

    @Override
    public final Object nextElement()
    {
        return nextBlockElement();
    }

}
