package com.xj.anylogic.engine.internal.support;

/**
 * An object whose owner link is set again after it is read from a snapshot.
 */
public interface OwnerRestorable {

	void restoreOwner(Object owner);
}
