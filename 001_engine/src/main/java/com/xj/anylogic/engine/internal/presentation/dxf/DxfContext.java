/*
 * Parses an ASCII DXF stream group by group. read walks the sections: it hands TABLES to
 * readTables, BLOCKS to the block table and ENTITIES to readEntities, and passes over any other
 * section with skipTo. The tables and the entity list are filled as a side effect and stay on this
 * object. readTables and readEntities each return on the ENDSEC group, so the shared
 * DxfTokenReader is left ready for the next section.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.io.Reader;
import java.util.Vector;

/**
 * One DXF drawing: its tables, its blocks and the entities of its ENTITIES section, read from an
 * ASCII DXF file. The HEADER and any other section are skipped.
 */
final class DxfContext
{
    final BlockTable blockTable = new BlockTable(this);
    final LayerTable layerTable = new LayerTable();
    final TextStyleTable styleTable = new TextStyleTable();
    final ViewTable viewTable = new ViewTable();
    final Vector<DxfEntity> entities = new Vector<DxfEntity>();

    /**
     * The layer, style and view tables are built without an owner, so their context is set here
     * before read can reach them; the block table gets it through its constructor instead.
     */
    DxfContext()
    {
        layerTable.context = this;
        styleTable.context = this;
        viewTable.context = this;
    }

    /**
     * Reads the whole file, up to its EOF group. A file cut short gives an UncheckedIOException.
     */
    final void read(final Reader in)
    {
        final DxfTokenReader r = new DxfTokenReader(in);
        while (true)
        {
            r.readGroup();
            if (r.getKeyword() == DxfTokenReader.EOF)
                return;
            if (r.getKeyword() != DxfTokenReader.SECTION)
                continue;
            // The group after SECTION holds the section name; any name other than the three
            // handled here is read past up to ENDSEC.
            r.readGroup();
            final String section = r.getString();
            if (section.equals("TABLES"))
                readTables(r);
            else if (section.equals("BLOCKS"))
                blockTable.read(r);
            else if (section.equals("ENTITIES"))
                readEntities(r);
            else
                skipTo(r, DxfTokenReader.ENDSEC);
        }
    }

    private void readTables(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            if (r.getKeyword() == DxfTokenReader.ENDSEC)
                return;
            if (r.getKeyword() != DxfTokenReader.TABLE)
                continue;
            r.readGroup();
            // As with sections, the group after TABLE names the table; other tables are read past
            // until a group with keyword 35.
            final String table = r.getString();
            if (table.equals("LAYER"))
                layerTable.read(r);
            else if (table.equals("STYLE"))
                styleTable.read(r);
            else if (table.equals("VIEW"))
                viewTable.read(r);
            else
                skipTo(r, 35);
        }
    }

    private void readEntities(final DxfTokenReader r)
    {
        while (true)
        {
            r.readGroup();
            if (r.getKeyword() == DxfTokenReader.ENDSEC)
                return;
            // Only a group with code 0 can start an entity, so other stray groups are dropped one
            // by one.
            if (r.getCode() != 0)
                continue;
            final DxfEntity e = newEntity(r.getKeyword());
            // A type with no class here is passed over with skipGroup, and reading resumes with
            // the next group.
            if (e == null)
            {
                r.skipGroup();
                continue;
            }
            e.read(r);
            entities.addElement(e);
        }
    }

    private DxfEntity newEntity(final int keyword)
    {
        switch (keyword)
        {
            case 15:
                return new Solid(this);
            case 16:
                return new Point(this);
            case 17:
                return new Polyline(this);
            case 19:
                return new Text(this);
            case 20:
                return new Attribute(this);
            case 22:
                return new InsertEntity(this);
            case 23:
                return new Line(this);
            case 25:
                return new Circle(this);
            case 26:
                return new DxfPolyline(this);
            case 28:
                return new Spline(this);
            case 29:
                return new Hatch(this);
            case 30:
                return new Image(this);
            case 31:
                return new Leader(this);
            default:
                return null;
        }
    }

    /**
     * Reads before testing, so the group current on entry is never the one matched; the search
     * starts with the next group.
     */
    private static void skipTo(final DxfTokenReader r, final int keyword)
    {
        do
            r.readGroup();
        while (r.getKeyword() != keyword);
    }
}
