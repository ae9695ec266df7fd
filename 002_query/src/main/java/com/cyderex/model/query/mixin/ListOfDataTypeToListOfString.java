/*
 * Maps a list of DataType values to the list of their attribute strings.
 */
package com.cyderex.model.query.mixin;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;
import com.cyderex.model.domain.DataType;

import java.util.List;

public class ListOfDataTypeToListOfString extends AbstractValueConverter<List<DataType>, List<String>> {

	public ListOfDataTypeToListOfString() {
		// Java has no class literal for a parameterized type, so the raw List class is given for
		// both source and target.
		super(List.class, List.class);
	}

	@Override
	public List<String> convert(List<DataType> input, InvocationContext context) {
		// Lists.transform returns a live view: each element read calls getAttributeValue again,
		// and changes to the input list show in the result.
		return Lists.transform(input, new Function<DataType, String>() {
			@Override
			public String apply(DataType dataType) {
				return dataType.getAttributeValue();
			}
		});
	}
}
