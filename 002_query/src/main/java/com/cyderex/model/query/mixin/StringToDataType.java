/*
 * Parses a string into a DataType through DataType.forAttributeValue, the reverse of the mapping
 * done by ListOfDataTypeToListOfString.
 */
package com.cyderex.model.query.mixin;

import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;
import com.cyderex.model.domain.DataType;

public class StringToDataType extends AbstractValueConverter<String, DataType> {

	public StringToDataType() {
		super(String.class, DataType.class);
	}

	@Override
	public DataType convert(String input, InvocationContext context) {
		return DataType.forAttributeValue(input);
	}
}
