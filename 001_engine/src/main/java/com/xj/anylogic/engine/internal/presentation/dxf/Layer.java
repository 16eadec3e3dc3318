package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * An entry of the LAYER table: its name (group 2).
 */
final class Layer extends DxfObject
{
    /** The layer every drawing has. */
    static final Layer defaultLayer = new Layer("0");

    String name = "";

    Layer(final DxfContext owner)
    {
        super(owner);
    }

    private Layer(final String name)
    {
        this.name = name;
    }

    @Override
    final void takeGroup(final DxfTokenReader r)
    {
        if (r.getCode() == 2)
            name = r.getString();
    }
}
