/*
 * Reads the pattern configurations of a locale element, either all of them or the one whose type
 * attribute matches a given data type.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.domain.DataType;

import org.dom4j.Element;

public class LocaleElements extends MElements {
	LocaleElements() { }

	public static boolean is(Element element) {
		return "Locale".equals(element.getName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "locale");
	}

	public static Iterable<Element> getPatternConfigurations(Element locale) {
		checkArgument(locale);
		return Elements.elementIterable(locale, "PatternConfiguration");
	}

	public static Optional<Element> getPatternConfiguration(Element locale, DataType type) {
		// The DataType overload delegates with the type's attribute value, so validation happens
		// once, in the String overload.
		return getPatternConfiguration(locale, type.getAttributeValue());
	}

	public static Optional<Element> getPatternConfiguration(Element locale, String typeRef) {
		checkArgument(locale);
		// With typeRef "date" the path is PatternConfiguration[@type = 'date'], and a null result
		// becomes absent.
		return Optional.fromNullable(Elements.selectSingleElement(locale, "PatternConfiguration[@type = '" + typeRef + "']"));
	}

}
