package com.xj.anylogic.libraries.enterprise;

import java.io.Serializable;

/**
 * What flows through the process blocks. Models extend it with their own fields.
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 2645019337190532416L;

	public Entity() {
	}
}
