/*
 * A stateless Guava Supplier of Boolean, so get yields the same boxed value on each call.
 */
package com.cyderex.model.query.mixin;

import com.google.common.base.Supplier;

/**
 * Always returns {@code false}.
 */
public class FalseValue implements Supplier<Boolean> {

	@Override
	public Boolean get() {
		return false;
	}
}
