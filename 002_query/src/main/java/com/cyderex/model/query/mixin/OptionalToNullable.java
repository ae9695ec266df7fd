/*
 * Unwraps any Guava Optional into its contained value, so callers receive a plain nullable object
 * in place of the wrapper.
 */
package com.cyderex.model.query.mixin;

import com.google.common.base.Optional;
import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;

import javax.annotation.Nullable;

public class OptionalToNullable extends AbstractValueConverter<Optional<?>, Object> {

	public OptionalToNullable() {
		super(Optional.class, Object.class);
	}

	@Override
	public @Nullable Object convert(Optional<?> input, InvocationContext context) {
		// orNull returns null for an absent Optional instead of throwing.
		return input.orNull();
	}
}
