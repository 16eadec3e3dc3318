package com.xj.anylogic.engine.internal.presentation;

import com.xj.anylogic.engine.Presentable;

/**
 * Anything displaying Presentable.
 */
public interface PresentableHolder extends Element3DHolder
{

	/**
	 * Gives access to the Presentable contents of visual element, if appropriate.
	 * @return Presentable.
	 */
	public Presentable getPresentable();

	/**
	 * This method is used for internal purposes only.
	 */
	public void setContextReference_xjal(Presentable contextReference_xjal);

}
