package com.xj.anylogic.engine.internal.common;

import java.io.Serializable;

/**
 * The bits the model's generated code sets with Engine.setVMethods.
 */
public class VMethods implements Serializable {

	public int flags;

	public VMethods(int flags) {
		this.flags = flags;
	}
}
