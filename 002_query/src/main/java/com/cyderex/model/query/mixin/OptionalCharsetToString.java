/*
 * Renders an optional Charset as its charset name, or as null when no Charset is present.
 */
package com.cyderex.model.query.mixin;

import com.google.common.base.Optional;
import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;

import java.nio.charset.Charset;

public class OptionalCharsetToString extends AbstractValueConverter<Optional<Charset>, String> {

	public OptionalCharsetToString() {
		super(Optional.class, String.class);
	}

	@Override
	public String convert(Optional<Charset> input, InvocationContext context) {
		// For example, Optional.of(UTF_8) gives UTF-8, while Optional.absent() gives null rather
		// than an empty string.
		if (input.isPresent()) {
			return input.get().name();
		}
		return null;
	}
}
