/*
 * Turns any Iterable into a Collection for the converter base class.
 */
package com.cyderex.model.query.mixin;

import com.google.common.collect.Lists;
import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;

import java.util.Collection;

import javax.annotation.Nullable;

public class IterableToCollection extends AbstractValueConverter<Iterable<?>, Collection<?>> {

	public IterableToCollection() {
		super(Iterable.class, Collection.class);
	}

	@Override
	public @Nullable Collection<?> convert(Iterable<?> input, InvocationContext context) {
		// An existing Collection is returned as is, not copied, so later changes to it show
		// through the result.
		if (input instanceof Collection<?>) {
			return (Collection<?>)input;
		}
		// Any other iterable is walked once into a new ArrayList, keeping its iteration order.
		return Lists.newArrayList(input);
	}

}
