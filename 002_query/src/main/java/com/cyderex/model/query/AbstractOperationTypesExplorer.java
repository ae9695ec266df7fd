/*
 * Narrows interaction flow component types to operations, and fixes the label as final.
 */
package com.cyderex.model.query;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Map;

public abstract class AbstractOperationTypesExplorer<X extends Explorer> extends
		AbstractIFComponentTypesExplorer<X> {
	protected AbstractOperationTypesExplorer(X explorer) {
		super(explorer);
	}
	
	@Override
	protected final String getLabel() {
		return "operation";
	}
	
	@Override
	protected final Map<String, Info> filterInfos(Map<String, Info> infosMap) {
		return Maps.filterValues(super.filterInfos(infosMap), new Predicate<Info>() {
			@Override
      public boolean apply(Info info) {
				// Keeps the entries the parent filter kept whose definition type, split on '|' and
				// trimmed, contains "operation" exactly: "action | operation" passes, "operations"
				// does not. The result is a filtered view over the parent's map.
				Iterable<String> types = Splitter.on('|').trimResults().split(info.getDefinition().attributeValue("type"));
				return Iterables.contains(types, "operation");
      }
		});
	}
}
