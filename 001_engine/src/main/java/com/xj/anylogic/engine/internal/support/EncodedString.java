package com.xj.anylogic.engine.internal.support;

/**
 * A string kept in encoded form. This build holds no decoder: {@link #toString()} gives an opaque
 * form, so every look-up by such a name fails and its caller's fallback runs.
 */
public final class EncodedString {

	private final long[] data;

	public EncodedString(long[] data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "#" + java.util.Arrays.hashCode(data);
	}
}
