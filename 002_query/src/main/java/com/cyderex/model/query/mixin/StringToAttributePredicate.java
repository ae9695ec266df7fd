/*
 * Builds an AttributePredicate from a string by delegating to
 * AttributePredicate.forAttributeValue; the constructor hands String and AttributePredicate to the
 * base converter as source and target classes.
 */
package com.cyderex.model.query.mixin;

import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;
import com.cyderex.model.domain.AttributePredicate;

public class StringToAttributePredicate extends AbstractValueConverter<String, AttributePredicate> {

	public StringToAttributePredicate() {
		super(String.class, AttributePredicate.class);
	}

	@Override
	public AttributePredicate convert(String input, InvocationContext context) {
		return AttributePredicate.forAttributeValue(input);
	}
}
