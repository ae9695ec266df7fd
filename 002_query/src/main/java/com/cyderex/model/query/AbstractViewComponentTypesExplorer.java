/*
 * Narrows the inherited component-type explorer to types whose definition lists "content" among
 * its types, and answers flag questions about one such type by reading string attributes of its
 * definition element.
 */
package com.cyderex.model.query;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Map;

import org.dom4j.Element;

/**
 * An explorer that grants access to the view component types, i.e. component
 * types whose definition declares the "content" type
 */
public abstract class AbstractViewComponentTypesExplorer<X extends Explorer> extends AbstractIFComponentTypesExplorer<X> {

	protected AbstractViewComponentTypesExplorer(X explorer) {
		super(explorer);
	}

	@Override
	final protected String getLabel() {
		return "view component";
	}

	@Override
	final protected Map<String, Info> filterInfos(
			Map<String, Info> infosMap) {
		// Applies the superclass filter first, then splits the pipe-separated "type" attribute
		// with trimming, so "action | content" yields "action" and "content" and the info is kept.
		return Maps.filterValues(super.filterInfos(infosMap), new Predicate<Info>() {
			@Override
			public boolean apply(Info info) {
				Iterable<String> types = Splitter.on('|').trimResults().split(info.getDefinition().attributeValue("type"));
				return Iterables.contains(types, "content");
			}
		});
	}

	public boolean isFormBased(String viewComponentType) {
		Element def = getDefinition(viewComponentType);
		return "true".equals(def.attributeValue("formBased"));
	}

	public boolean hasLayout(String viewComponentType) {
		Element def = getDefinition(viewComponentType);
		// Any one of the four layout flags set to exactly "true" is enough; a missing attribute
		// reads as null and counts as false.
		if ("true".equals(def.attributeValue("canPlaceLayoutComponent")) 
				|| "true".equals(def.attributeValue("canPlaceLayoutAttributes"))
				|| "true".equals(def.attributeValue("canPlaceLayoutFields"))
				|| "true".equals(def.attributeValue("canPlaceLayoutEvents")))
			return true;
		return false;
	}

}
