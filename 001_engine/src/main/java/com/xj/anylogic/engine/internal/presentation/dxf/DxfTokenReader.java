package com.xj.anylogic.engine.internal.presentation.dxf;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;

/**
 * Reads an ASCII DXF file as groups: a line with the group code, then a line with the value. The
 * name of a group with code 0 (the start of an object or a section mark) is also given as a
 * keyword number.
 */
final class DxfTokenReader
{
    static final int SECTION = 1;
    static final int ENDSEC = 2;
    static final int EOF = 3;
    static final int TABLE = 32;

    private static final HashMap<String, Integer> KEYWORDS = new HashMap<String, Integer>();

    static
    {
        KEYWORDS.put("SECTION", SECTION);
        KEYWORDS.put("ENDSEC", ENDSEC);
        KEYWORDS.put("EOF", EOF);
        KEYWORDS.put("SOLID", 15);
        KEYWORDS.put("POINT", 16);
        KEYWORDS.put("LWPOLYLINE", 17);
        KEYWORDS.put("BLOCK", 18);
        KEYWORDS.put("TEXT", 19);
        KEYWORDS.put("ATTRIB", 20);
        KEYWORDS.put("INSERT", 22);
        KEYWORDS.put("LINE", 23);
        KEYWORDS.put("CIRCLE", 25);
        KEYWORDS.put("POLYLINE", 26);
        KEYWORDS.put("SEQEND", 27);
        KEYWORDS.put("SPLINE", 28);
        KEYWORDS.put("HATCH", 29);
        KEYWORDS.put("IMAGE", 30);
        KEYWORDS.put("LEADER", 31);
        KEYWORDS.put("TABLE", TABLE);
        KEYWORDS.put("LAYER", 33);
        KEYWORDS.put("STYLE", 34);
        KEYWORDS.put("ENDTAB", 35);
        KEYWORDS.put("VERTEX", 36);
        KEYWORDS.put("VIEW", 38);
        KEYWORDS.put("ENDBLK", 40);
    }

    private final BufferedReader in;
    private int code = -1;
    private String value = "";
    private int keyword = -1;
    private boolean unread = false;

    DxfTokenReader(final Reader in)
    {
        this.in = new BufferedReader(in);
    }

    /**
     * Moves to the next group, or back to the current one once more after {@link #unread()}.
     * A file that ends before that gives an UncheckedIOException caused by an EOFException.
     */
    final void readGroup()
    {
        if (unread)
        {
            unread = false;
            return;
        }
        code = Integer.parseInt(nextLine().trim());
        value = nextLine().trim();
        keyword = -1;
        if (code == 0)
        {
            final Integer k = KEYWORDS.get(value);
            if (k != null)
                keyword = k;
        }
    }

    private String nextLine()
    {
        final String line;
        try
        {
            line = in.readLine();
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
        if (line == null)
            throw new UncheckedIOException(new EOFException());
        return line;
    }

    /**
     * Makes the next readGroup() give the current group again.
     */
    final void unread()
    {
        unread = true;
    }

    /**
     * On a group with code 0 skips the whole object it starts, up to the next group with code 0,
     * which is given back to the reader; on any other group does nothing (its value is read
     * already).
     */
    final void skipGroup()
    {
        if (code != 0)
            return;
        do
            readGroup();
        while (code != 0);
        unread();
    }

    final int getCode()
    {
        return code;
    }

    /**
     * @return the number of the name of a group with code 0, -1 for other groups and unknown names
     */
    final int getKeyword()
    {
        return keyword;
    }

    final String getString()
    {
        return value;
    }

    final int getInt()
    {
        return Integer.parseInt(value);
    }

    final double getDouble()
    {
        return Double.parseDouble(value);
    }
}
