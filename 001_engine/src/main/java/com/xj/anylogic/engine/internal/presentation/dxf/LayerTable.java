/*
 * Holds the layer entries of a DXF table. read stores a new Layer for each code-0 group with
 * keyword 33 and returns at a code-0 group with keyword 35. findLayer then finds a layer by name.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class LayerTable extends DxfEntityBase
{
    private Vector<Layer> layers = new Vector<Layer>();

    private LayerTable(final DxfContext owner)
    {
        super(owner);
    }

    LayerTable()
    {
    }

    final Layer findLayer(final String name)
    {
        // This is a reference comparison: the shared default layer is returned only for the very
        // String object it holds. Any other name, even an equal one, is searched in the list
        // below; the first match wins, and null results when nothing matches.
        if (name == Layer.defaultLayer.name)
            return Layer.defaultLayer;
        final Enumeration<Layer> i = layers.elements();
        while (i.hasMoreElements())
        {
            final Layer s = i.nextElement();
            if (s.name.compareTo(name) == 0)
                return s;
        }
        return null;
    }

    private Enumeration<Layer> getLayers()
    {
        return layers.elements();
    }

    @Override
    final void read(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            if (r.getCode() == 0 && r.getKeyword() == 35)
                return;
            if (r.getCode() == 0 && r.getKeyword() == 33)
            {
                final Layer entry = new Layer(context);
                entry.read(r);
                layers.addElement(entry);
            }
            else if (r.getCode() != 70)
                r.skipGroup();
        }
    }
}
