package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * An entry of the STYLE table: its name (group 2).
 */
final class TextStyle extends DxfObject
{
    /** The text style every drawing has. */
    static final TextStyle defaultStyle = new TextStyle("STANDARD");

    String name = "";

    TextStyle(final DxfContext owner)
    {
        super(owner);
    }

    private TextStyle(final String name)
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
