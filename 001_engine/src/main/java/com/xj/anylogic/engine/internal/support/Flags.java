package com.xj.anylogic.engine.internal.support;

import java.io.Serializable;

/**
 * Engine flags, a plain bit set.
 */
public class Flags implements Serializable {

	public final int value;

	public Flags(int value) {
		this.value = value;
	}
}
