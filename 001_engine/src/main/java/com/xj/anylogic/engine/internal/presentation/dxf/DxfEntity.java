package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A drawing entity. By default it reads past its groups up to the next object.
 */
abstract class DxfEntity extends DxfObject
{
    DxfEntity()
    {
    }

    DxfEntity(final DxfContext owner)
    {
        super(owner);
    }

    String getName()
    {
        return getClass().getSimpleName();
    }

    double getMinX()
    {
        return 0.0;
    }

    double getMinY()
    {
        return 0.0;
    }

    double getMaxX()
    {
        return 0.0;
    }

    double getMaxY()
    {
        return 0.0;
    }

    double getScaleX()
    {
        return 1.0;
    }

    double getScaleY()
    {
        return 1.0;
    }

    /**
     * Takes the groups every entity may carry (handle, linetype, layer, colour, space, subclass
     * markers, owner and reactor groups, lineweight); returns false for any other group.
     */
    final boolean readCommonGroup(final DxfTokenReader r)
    {
        switch (r.getCode())
        {
            case 5:
            case 6:
            case 8:
            case 62:
            case 67:
            case 100:
            case 102:
            case 330:
            case 360:
            case 370:
                return true;

            default:
                return false;
        }
    }

    @Override
    void takeGroup(final DxfTokenReader r)
    {
        readCommonGroup(r);
    }
}
