package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects sub-entities until a group code 0 that carries entity code '#'.
 */
final class DxfVertexListReader extends DxfEntityBase
{

	private Vector<DxfSubEntity> subEntities = new Vector<DxfSubEntity>();

	DxfVertexListReader()
	{}

	private DxfVertexListReader(DxfContext c)
	{
		super(c);
	}

	private Enumeration<DxfSubEntity> getSubEntityEnumeration()
	{
		return subEntities.elements();
	}

	@Override
	final void readFrom(DxfTokenReader r)
	{
		
		while(true)
		{
		r.readNext();
		if ((r.getGroupCode() == 0) && (r.getEntityCode() == '#')) 
		{
			return;
		}
		else if ((r.getGroupCode() == 0) && (r.getEntityCode() == '\''))
		{
			DxfSubEntity subEntity = new DxfSubEntity(context);
			subEntity.readFrom(r);
			subEntities.addElement(subEntity);
		}
		else if (r.getGroupCode() != 70) 
		{
			r.skipGroup();
		}
		
		}

	}
}
