/*
 * Holds the text style entries of a DXF table. read stores a new TextStyle for each code-0 group
 * with keyword 34 and stops at a code-0 group with keyword 35. findStyle returns the shared
 * default style or a stored entry by name.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class TextStyleTable extends DxfEntityBase
{
    private Vector<TextStyle> entries = new Vector<TextStyle>();

    private TextStyleTable(final DxfContext owner)
    {
        super(owner);
    }

    TextStyleTable()
    {
    }

    final TextStyle findStyle(final String name)
    {
        // The default style is matched by String reference, not by content, so an equal but
        // distinct name goes through the list; among duplicates the first stored wins, and null
        // means no match.
        if (name == TextStyle.defaultStyle.name)
            return TextStyle.defaultStyle;
        final Enumeration<TextStyle> i = entries.elements();
        while (i.hasMoreElements())
        {
            final TextStyle s = i.nextElement();
            if (s.name.compareTo(name) == 0)
                return s;
        }
        return null;
    }

    private Enumeration<TextStyle> getStyles()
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
            if (r.getCode() == 0 && r.getKeyword() == 34)
            {
                final TextStyle entry = new TextStyle(context);
                entry.read(r);
                entries.addElement(entry);
            }
            else if (r.getCode() != 70)
                r.skipGroup();
        }
    }
}
