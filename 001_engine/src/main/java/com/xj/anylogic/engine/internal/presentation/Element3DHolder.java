package com.xj.anylogic.engine.internal.presentation;

import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * Implemented by 2D items that have a counterpart element in the 3D scene.
 */
public interface Element3DHolder
{

	/**
	 * @return Reference icon to the 3D element, representing this 2D item at the 3D scene.
	 */
	public Element3D_xjal get3DElement_xjal();

	/**
	 * Sets the 3D element represented by this 2D item.
	 * @param icon3D_ 3D reference icon.
	 */
	public void set3DElement_xjal(Element3D_xjal icon3D_);

}
