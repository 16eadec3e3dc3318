/*
 * Reads the view entries of a DXF table into a list. Each code-0 group with keyword 38 creates a
 * View that consumes its own groups; a code-0 group with keyword 35 ends reading.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class ViewTable extends DxfEntityBase
{
    private Vector<View> entries = new Vector<View>();

    private ViewTable(final DxfContext owner)
    {
        super(owner);
    }

    ViewTable()
    {
    }

    private Enumeration<View> getViews()
    {
        return entries.elements();
    }

    @Override
    final void read(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            if (r.getCode() == 0 && r.getKeyword() == 35)
                return;
            if (r.getCode() == 0 && r.getKeyword() == 38)
            {
                final View entry = new View(context);
                entry.read(r);
                entries.addElement(entry);
            }
            else if (r.getCode() != 70)
                r.skipGroup();
        }
    }
}
