/*
 * Reads a small hand-written DXF drawing into a DxfContext before each test and checks its tables,
 * blocks and entities. lines() turns GROUPS into the one-item-per-line form DXF uses, and read()
 * joins those lines with CRLF. The drawing has two layers, one text style, a block INNER nested
 * inside a block OUTER, a DIMENSION and an ARC that the reader skips, and a closed polyline.
 * fileCutShortGivesAnError feeds the same lines cut at every length.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DxfContextTest
{
    // group code and value pairs, separated by blanks
    private static final String[] GROUPS = {
        "0 SECTION 2 HEADER 9 $ACADVER 1 AC1009 9 $EXTMIN 10 0.0 20 0.0 0 ENDSEC",
        "0 SECTION 2 TABLES",
        "0 TABLE 2 VIEW 70 0 0 ENDTAB",
        "0 TABLE 2 LAYER 70 2 0 LAYER 2 WALLS 70 0 62 1 6 CONTINUOUS 0 LAYER 2 DOORS 70 0 62 3 6 DASHED 0 ENDTAB",
        "0 TABLE 2 STYLE 70 1 0 STYLE 2 ROMANS 70 0 40 0.0 3 romans.shx 0 ENDTAB",
        "0 ENDSEC",
        "0 SECTION 2 BLOCKS",
        "0 BLOCK 8 0 2 INNER 70 0 10 1.0 20 2.0 30 0.0",
        "0 LINE 8 WALLS 10 0 20 0 11 5 21 5",
        "0 DIMENSION 8 0 2 *D1 70 1 10 9 20 9",
        "0 CIRCLE 8 WALLS 10 3 20 3 40 1",
        "0 ENDBLK 8 0",
        "0 BLOCK 8 0 2 OUTER 70 0 10 0 20 0 30 0",
        "0 TEXT 8 0 10 0 20 0 40 2.5 1 Door 7 ROMANS",
        "0 INSERT 8 0 2 INNER 10 4 20 4 41 1 42 1 50 0",
        "0 POINT 8 0 10 7 20 7",
        "0 ENDBLK 8 0",
        "0 ENDSEC",
        "0 SECTION 2 ENTITIES",
        "0 POLYLINE 8 WALLS 66 1 70 1 10 0 20 0 30 0",
        "0 VERTEX 8 WALLS 10 2 20 5 30 0 0 VERTEX 8 WALLS 10 -1 20 3 0 VERTEX 8 WALLS 10 4 20 0 0 SEQEND 8 WALLS",
        "0 CIRCLE 8 DOORS 10 1 20 1 40 0.5",
        "0 ARC 8 DOORS 10 1 20 1 40 2 50 0 51 90",
        "0 INSERT 8 0 66 1 2 OUTER 10 10 20 10 41 2 42 2",
        "0 ATTRIB 8 0 10 10 20 12 40 1 1 R1 2 ROOM 70 0 0 SEQEND 8 0",
        "0 ENDSEC",
        "0 EOF" };

    private DxfContext context;

    /**
     * No value contains a blank, so splitting on single spaces gives alternating code and value
     * lines.
     */
    private static String[] lines()
    {
        return String.join(" ", GROUPS).split(" ");
    }

    @Before
    public void read()
    {
        context = new DxfContext();
        // The trailing CRLF ends the last value, "EOF", as a full line.
        context.read(new StringReader(String.join("\r\n", lines()) + "\r\n"));
    }

    /**
     * Collects the entity names in enumeration order.
     */
    private static List<String> names(final Enumeration<DxfEntity> e)
    {
        final List<String> names = new ArrayList<String>();
        while (e.hasMoreElements())
            names.add(e.nextElement().getName());
        return names;
    }

    @Test
    public void layersAndStylesAreFoundByName()
    {
        // Unknown names give null; the style table is searched on its own, so a layer name is not
        // found there.
        assertEquals("WALLS", context.layerTable.findLayer("WALLS").name);
        assertNull(context.layerTable.findLayer("ROOF"));
        assertEquals("ROMANS", context.styleTable.findStyle("ROMANS").name);
        assertNull(context.styleTable.findStyle("WALLS"));
    }

    @Test
    public void flatEntitiesOfOuterInsertHoldInnerBlockEntitiesInOrder()
    {
        // Index 2 is the INSERT of OUTER: the polyline and circle come first, and the ARC between
        // them is skipped.
        final InsertEntity insert = (InsertEntity) context.entities.get(2);
        assertSame(context.blockTable.findBlock("OUTER"), insert.block);
        // Scale 2 comes from group 41 and location y 10 from group 20.
        assertEquals(2.0, insert.getScaleX(), 0.0);
        assertEquals(10.0, insert.getLocation().y, 0.0);
        // Flattening expands OUTER in order, replacing its nested INSERT of INNER by INNER's line
        // and circle, with the POINT after it last.
        assertEquals(List.of("Text", "Line", "Circle", "Point"), names(insert.getFlatBlockEntities()));
    }

    @Test
    public void polylineHasItsVerticesAndBounds()
    {
        // Only the VERTEX records count, not the polyline's own 0, 0 location: x values 2, -1, 4
        // and y values 5, 3, 0 give the bounds -1, 0, 4, 5, and flag 70 is 1.
        final DxfPolyline p = (DxfPolyline) context.entities.get(0);
        assertEquals(3, p.getVertexCount());
        assertArrayEquals(new float[] { 2, -1, 4 }, p.getXValues(), 0f);
        assertArrayEquals(new float[] { 5, 3, 0 }, p.getYValues(), 0f);
        assertArrayEquals(new double[] { -1, 0, 4, 5 }, new double[] { p.getMinX(), p.getMinY(), p.getMaxX(), p.getMaxY() }, 0);
        assertTrue(p.isClosed());
        // a polyline whose vertex list ends at once keeps no arrays, and the entity after it is read
        final DxfContext empty = new DxfContext();
        // The POLYLINE is followed at once by SEQEND, so no vertex is read before the CIRCLE.
        empty.read(new StringReader(String.join("\r\n",
            "0 SECTION 2 ENTITIES 0 POLYLINE 8 0 66 1 0 SEQEND 8 0 0 CIRCLE 8 0 10 1 20 1 40 1 0 ENDSEC 0 EOF".split(" ")) + "\r\n"));
        assertNull(((DxfPolyline) empty.entities.get(0)).getXValues());
        assertEquals(List.of("Polyline", "Circle"), names(empty.entities.elements()));
    }

    @Test
    public void unknownEntitiesAreSkippedWhole()
    {
        // the ARC in ENTITIES and the DIMENSION (with its own name group) in block INNER
        assertEquals(List.of("Polyline", "Circle", "Insert"), names(context.entities.elements()));
        final Block inner = context.blockTable.findBlock("INNER");
        assertNotNull(inner);
        // INNER keeps its LINE and CIRCLE; the DIMENSION, whose own group 2 names *D1, is skipped
        // without being taken as a block.
        assertEquals(List.of("Line", "Circle"), names(inner.getEntities()));
    }

    /**
     * The timeout fails the test if the reader loops on a truncated stream instead of stopping.
     */
    @Test(timeout = 10000)
    public void fileCutShortGivesAnError()
    {
        final String[] lines = lines();
        // Every prefix from no lines up to one line short of the whole, joined with no trailing
        // line break, must end in an UncheckedIOException caused by EOFException, including cuts
        // between a code and its value.
        for (int n = 0; n < lines.length; n++)
        {
            final String cut = String.join("\r\n", Arrays.copyOf(lines, n));
            try
            {
                new DxfContext().read(new StringReader(cut));
                fail("no error after " + n + " lines");
            }
            catch (final UncheckedIOException e)
            {
                assertTrue(e.getCause() instanceof EOFException);
            }
        }
    }
}
