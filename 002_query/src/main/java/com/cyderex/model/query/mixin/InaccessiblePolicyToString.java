/*
 * Converts an InaccessiblePolicy to a String by returning the policy's attribute value; the
 * constructor hands the source and target classes to the base converter.
 */
package com.cyderex.model.query.mixin;

import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;
import com.cyderex.model.InaccessiblePolicy;

public class InaccessiblePolicyToString extends AbstractValueConverter<InaccessiblePolicy, String> {

	public InaccessiblePolicyToString() {
		super(InaccessiblePolicy.class, String.class);
	}

	@Override
	public String convert(InaccessiblePolicy input, InvocationContext context) {
		return input.getAttributeValue();
	}
}
