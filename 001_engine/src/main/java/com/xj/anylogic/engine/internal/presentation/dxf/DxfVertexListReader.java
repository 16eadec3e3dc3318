/*
 * Collects sub-entities from a group stream until a code-0 group with keyword '#' appears, and
 * each code-0 group with keyword '\'' starts a new sub-entity that reads its own groups.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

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
	final void read(DxfTokenReader r)
	{
		
		while(true)
		{
		r.readGroup();
		if ((r.getCode() == 0) && (r.getKeyword() == '#')) 
		{
			return;
		}
		else if ((r.getCode() == 0) && (r.getKeyword() == '\''))
		{
			DxfSubEntity subEntity = new DxfSubEntity(context);
			subEntity.read(r);
			subEntities.addElement(subEntity);
		}
		else if (r.getCode() != 70) 
		{
			r.skipGroup();
		}
		
		}

	}
}
