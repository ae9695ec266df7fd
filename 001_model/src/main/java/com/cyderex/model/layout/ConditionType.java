/*
 * Maps each kind of layout condition to the layout-namespace attribute and element names used to
 * store it for a given LayoutType. Each constant carries two immutable maps built in instance
 * initializers, and the shared public methods read them through the abstract getters, rejecting
 * layout types a constant does not cover. The variable and negated attribute names are derived
 * from the expression attribute name, so they exist exactly for the layout types that have one.
 */
package com.cyderex.model.layout;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.cyderex.model.Constants;

import java.util.Map;

import org.dom4j.QName;

public enum ConditionType {
	VISIBILITY {
		// Filled by the following initializer block when the constant is created;
		// ImmutableMap.Builder.build throws on a repeated key, so each LayoutType may appear once.
		// VISIBILITY leaves PAGE, SCREEN and FRAME out.
		private final Map<LayoutType, QName> attributeNames;
		{
			final ImmutableMap.Builder<LayoutType, QName> map= ImmutableMap.builder();
			map.put(LayoutType.GRID, QName.get("gridVisibilityCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.CELL, QName.get("cellVisibilityCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.COMPONENT, QName.get("componentVisibilityCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.ATTRIBUTE, QName.get("attributeVisibilityCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.FIELD, QName.get("fieldVisibilityCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.EVENT, QName.get("eventVisibilityCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			attributeNames= map.build();
		}
		// Keeps the same keys as attributeNames, because isSupported consults only that map while
		// getConditionalElementName reads this one.
		private final Map<LayoutType, QName> conditionalElementNames;
		{
			final ImmutableMap.Builder<LayoutType, QName> map= ImmutableMap.builder();
			map.put(LayoutType.GRID, QName.get("ConditionalGridVisibility", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.CELL, QName.get("ConditionalCellVisibility", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.COMPONENT, QName.get("ConditionalComponentVisibility", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.ATTRIBUTE, QName.get("ConditionalAttributeVisibility", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.FIELD, QName.get("ConditionalFieldVisibility", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.EVENT, QName.get("ConditionalEventVisibility", Constants.LAYOUT_NS)); //$NON-NLS-1$
			conditionalElementNames= map.build();
		}
		@Override
		protected Map<LayoutType, QName> getAttributeNames() {
			return attributeNames;
		}
		@Override
		protected Map<LayoutType, QName> getConditionalElementNames() {
			return conditionalElementNames;
		}
		// This text also appears in the argument error messages of the lookups below.
		@Override
		public String toString() {
			return "Visibility condition"; //$NON-NLS-1$
		}
	},
	DISABLE {
		// Only FIELD and EVENT layouts accept a disable condition.
		private final Map<LayoutType, QName> attributeNames;
		{
			final ImmutableMap.Builder<LayoutType, QName> map= ImmutableMap.builder();
			map.put(LayoutType.FIELD, QName.get("fieldDisableCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.EVENT, QName.get("eventDisableCondition", Constants.LAYOUT_NS)); //$NON-NLS-1$
			attributeNames= map.build();
		}
		private final Map<LayoutType, QName> conditionalElementNames;
		{
			final ImmutableMap.Builder<LayoutType, QName> map= ImmutableMap.builder();
			map.put(LayoutType.FIELD, QName.get("ConditionalFieldDisable", Constants.LAYOUT_NS)); //$NON-NLS-1$
			map.put(LayoutType.EVENT, QName.get("ConditionalEventDisable", Constants.LAYOUT_NS)); //$NON-NLS-1$
			conditionalElementNames= map.build();
		}
		@Override
		protected Map<LayoutType, QName> getAttributeNames() {
			return attributeNames;
		}
		@Override
		protected Map<LayoutType, QName> getConditionalElementNames() {
			return conditionalElementNames;
		}
		@Override
		public String toString() {
			return "Disable condition"; //$NON-NLS-1$
		}
	};
	
	private static final String VARIABLE_ATTRIBUTE_SUFFIX= "Variable"; //$NON-NLS-1$
	private static final String NEGATED_ATTRIBUTE_SUFFIX= "Negated"; //$NON-NLS-1$
	
	/**
	 * Answers from the attribute map alone; for example DISABLE.isSupported(LayoutType.GRID) is
	 * false, and any name getter called with GRID would then throw.
	 */
	public boolean isSupported(LayoutType layoutType) {
		return getAttributeNames().containsKey(layoutType);
	}
	
	/**
	 * Throws NullPointerException for a null type and IllegalArgumentException, with a message
	 * such as "Disable condition not supported by GRID layouts", for an uncovered one.
	 */
	public QName getExpressionAttributeName(LayoutType layoutType) {
		// argument validation
		Preconditions.checkNotNull(layoutType);
		// find attribute name
		final QName attrName= getAttributeNames().get(layoutType);
		// check attribute name found
		Preconditions.checkArgument(attrName != null, this + " not supported by " + layoutType + " layouts"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// return result
		return attrName;
	}
	
	/**
	 * Appends the suffix to the local name and keeps the namespace, so VISIBILITY with GRID yields
	 * gridVisibilityConditionVariable; unsupported types fail exactly as in the expression lookup.
	 */
	public QName getVariableAttributeName(LayoutType layoutType) {
		final QName attrName= getExpressionAttributeName(layoutType);
		return QName.get(attrName.getName() + VARIABLE_ATTRIBUTE_SUFFIX, attrName.getNamespace());
	}
	
	/**
	 * Same derivation with the negated suffix, so DISABLE with FIELD gives
	 * fieldDisableConditionNegated.
	 */
	public QName getNegatedAttributeName(LayoutType layoutType) {
		final QName attrName= getExpressionAttributeName(layoutType);
		return QName.get(attrName.getName() + NEGATED_ATTRIBUTE_SUFFIX, attrName.getNamespace());
	}
	
	protected abstract Map<LayoutType, QName> getAttributeNames();
	
	/**
	 * Validates like getExpressionAttributeName but reads the conditional element map, so
	 * VISIBILITY with CELL gives ConditionalCellVisibility.
	 */
	public QName getConditionalElementName(LayoutType layoutType) {
		// argument validation
		Preconditions.checkNotNull(layoutType);
		// find element name
		final QName elemName= getConditionalElementNames().get(layoutType);
		// check element name found
		Preconditions.checkArgument(elemName != null, this + " not supported by " + layoutType + " layouts"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// return result
		return elemName;
	}
	
	protected abstract Map<LayoutType, QName> getConditionalElementNames();
}
