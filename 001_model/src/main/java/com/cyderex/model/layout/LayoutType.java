/*
 * Lists the layout kinds and, for each, its file suffix, its layout-namespace attribute, an
 * optional conditional element, a type value, the layout elements it targets and the application
 * types it applies to. A static block indexes all constants by file suffix and by target element
 * once they are constructed, and the static lookup methods read those indexes. The instance
 * getters expose what the constructor stored.
 */
package com.cyderex.model.layout;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.cyderex.model.ApplicationType;
import com.cyderex.model.Constants;
import com.cyderex.model.ElementNames;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.dom4j.QName;

public enum LayoutType {
	PAGE("page", "pageLayout", null, "page", ElementNames.LAYOUT_PAGE, ApplicationType.WEB), //$NON-NLS-1$
	SCREEN("screen", "screenLayout", null, "screen", ElementNames.LAYOUT_SCREEN, ApplicationType.MOBILE), //$NON-NLS-1$ //$NON-NLS-2$
	GRID("grid", "gridLayout", null, "grid", ElementNames.LAYOUT_GRID, ApplicationType.WEB), //$NON-NLS-1$
	/**
	 * CELL and FRAME both target LAYOUT_CELL, and FRAME also shares LAYOUT_COMPONENT with
	 * COMPONENT, which is why the target index is a multimap.
	 */
	CELL("cell", "cellLayout", null, "cell", ImmutableSet.of(ElementNames.LAYOUT_CELL, ElementNames.LAYOUT_CUSTOM_LOCATION)), //$NON-NLS-1$
	FRAME("frame", "frameLayout", null, "frame", ImmutableSet.of(ElementNames.LAYOUT_CELL, ElementNames.LAYOUT_COMPONENT)), //$NON-NLS-1$
	COMPONENT("comp", "componentLayout", null, "component", ElementNames.LAYOUT_COMPONENT), //$NON-NLS-1$
	ATTRIBUTE("attr", "attributeLayout", "ConditionalAttributeLayout", "attribute", ElementNames.LAYOUT_ATTRIBUTE), //$NON-NLS-1$
	FIELD("field", "fieldLayout", "ConditionalFieldLayout", "field", ElementNames.LAYOUT_FIELD), //$NON-NLS-1$
	EVENT("event", "eventLayout", "ConditionalEventLayout", "event", ElementNames.LAYOUT_EVENT); //$NON-NLS-1$
	
	// lookup mappings by file suffix and by target element
	private static final Map<String, LayoutType> BY_FILE_SUFFIX;
	private static final Multimap<QName, LayoutType> BY_TARGET_ELEMENT_QNAME;
	static {
		// Enum constants are created before this static block runs, so values() is complete here.
		// The map builder throws at class initialization if two constants share a file suffix,
		// while the multimap keeps several types per element in declaration order.
		final ImmutableMap.Builder<String, LayoutType> byFileSuffix= ImmutableMap.builder();
		final ImmutableMultimap.Builder<QName, LayoutType> byTargetElementQName= ImmutableMultimap.builder();
		for (final LayoutType type : values()) {
			byFileSuffix.put(type.fileSuffix, type);
			for (final QName targetElementQName : type.targetElementsQNames) {
				byTargetElementQName.put(targetElementQName, type);
			}
		}
		BY_FILE_SUFFIX= byFileSuffix.build();
		BY_TARGET_ELEMENT_QNAME= byTargetElementQName.build();
	}
	
	private final String fileSuffix;
	private final QName attributeQName;
	private final Optional<QName> conditionalElementQName;
	private final String typeValue;
	private final Set<QName> targetElementsQNames;
	private final Set<ApplicationType> targetApplicationTypes;
	
	/**
	 * Wraps the single target element in a one-element set and delegates.
	 */
	private LayoutType(String fileSuffix, String attributeLocalName, String conditionalElementLocalName, String typeValue, QName targetElementsQName, ApplicationType... targetApplicationTypes) {
		this(fileSuffix, attributeLocalName, conditionalElementLocalName, typeValue, ImmutableSet.of(targetElementsQName), targetApplicationTypes);
	}
	
	private LayoutType(String fileSuffix, String attributeLocalName, String conditionalElementLocalName, String typeValue, Set<QName> targetElementsQNames, ApplicationType... targetApplicationTypes) {
		this.fileSuffix= fileSuffix;
		attributeQName= QName.get(attributeLocalName, Constants.LAYOUT_NS);
		// A null conditional name becomes an absent Optional; only ATTRIBUTE, FIELD and EVENT pass
		// one.
		if (conditionalElementLocalName != null) {
			conditionalElementQName= Optional.of(QName.get(conditionalElementLocalName, Constants.LAYOUT_NS));
		} else {
			conditionalElementQName= Optional.absent();
		}
		this.typeValue= typeValue;
		this.targetElementsQNames= ImmutableSet.copyOf(targetElementsQNames);
		// EnumSet.copyOf on a plain collection throws when it is empty, so an empty list of types
		// is treated as every ApplicationType: PAGE covers only WEB, while CELL covers all.
		this.targetApplicationTypes= targetApplicationTypes.length > 0 ? EnumSet.copyOf(Arrays.asList(targetApplicationTypes)) : EnumSet.allOf(ApplicationType.class);
	}
	
	public boolean isSupported(ApplicationType applicationType) {
		return targetApplicationTypes.contains(applicationType);
	}
	
	public String getFileSuffix() {
		return fileSuffix;
	}
	
	public QName getAttributeQName() {
		return attributeQName;
	}
	
	/**
	 * Returns only the local part of the attribute name, e.g. "pageLayout" for PAGE, without its
	 * namespace.
	 */
	public String getLayoutConfAttributeName() {
		return attributeQName.getName();
	}
	
	public Optional<QName> getConditionalElementQName() {
		return conditionalElementQName;
	}
	
	public Set<QName> getTargetElementsQNames() {
		return targetElementsQNames;
	}
	
	public String getTypeValue() {
		return typeValue;
	}
	
	/**
	 * Throws NullPointerException on null and otherwise answers false for an unknown suffix
	 * instead of failing.
	 */
	public static boolean isFileSuffix(String fileSuffix) {
		// argument validation
		Preconditions.checkNotNull(fileSuffix);
		// search for associated layout type
		return BY_FILE_SUFFIX.containsKey(fileSuffix);
	}
	
	/**
	 * Unlike isFileSuffix, an unknown suffix raises IllegalArgumentException;
	 * forFileSuffix("comp") returns COMPONENT.
	 */
	public static LayoutType forFileSuffix(String fileSuffix) {
		// argument validation
		Preconditions.checkNotNull(fileSuffix);
		// search for associated layout type
		final LayoutType result= BY_FILE_SUFFIX.get(fileSuffix);
		// check search success
		Preconditions.checkArgument(result != null, "Invalid layout file suffix '%s'", fileSuffix); //$NON-NLS-1$
		// return result
		return result;
	}
	
	/**
	 * Returns an empty collection, never null, for an element no type targets; LAYOUT_CELL yields
	 * CELL then FRAME.
	 */
	public static Collection<LayoutType> forTargetElement(QName targetElementQName) {
		// argument validation
		Preconditions.checkNotNull(targetElementQName);
		// return result
		return BY_TARGET_ELEMENT_QNAME.get(targetElementQName);
	}
}
