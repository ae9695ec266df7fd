package com.cyderex.model.query.layout;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang.StringUtils.defaultIfEmpty;
import static org.apache.commons.lang.StringUtils.isEmpty;

import com.google.common.collect.Maps;
import com.cyderex.model.layout.LayoutManagerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Wraps the configuration about a specific layout manager.
 */
public final class LayoutManagerInfo {
	private final LayoutManagerType type;

	private Map<String, String> params = Maps.newHashMap();

	private LayoutInfo gridLayout = null;

	private LayoutInfo cellLayout = null;

	private List<String> parentInheritedAttributes = null;

	/**
	 * Builds the configuration of a layout manager with the specified type.
	 */
	public LayoutManagerInfo(LayoutManagerType type) {
		this.type = checkNotNull(type);
	}

	/**
	 * Returns the type of this layout manager
	 */
	public LayoutManagerType getType() {
		return type;
	}

	/**
	 * Returns the parameters of this layout manager.
	 */
	public Map<String, String> getParameters() {
		// Callers get a read-only view; changes go through the package-private setters.
		return Collections.unmodifiableMap(params);
	}

	void setParameters(@Nullable Map<String, String> params) {
		// The contents are copied into the owned map, so later changes to the argument have no
		// effect here; null just clears it.
		this.params.clear();
		if (params != null) {
			this.params.putAll(params);
		}
	}

	/**
	 * Add layout manager parameters to the ones already available.
	 */
	void addParameters(@Nullable Map<String, String> newParams) {
		if (newParams != null) {
			for (Map.Entry<String, String> newParamEntry : newParams.entrySet()) {
				String key = newParamEntry.getKey();
				String newValue = newParamEntry.getValue();
				// Same rule as LayoutInfo: only empty slots are filled, and only by non-empty
				// values.
				if (!isEmpty(newValue) && isEmpty(params.get(key))) {
					params.put(key, newValue);
				}
			}
		}
	}

	/**
	 * Normalize the layout parameters following the specified declarations.
	 */
	void normalizeParameters(@Nullable Map<String, Map<String, String>> declarations) {
		Map<String, String> newParams = Maps.newHashMap();
		if (declarations != null) {
			for (Map.Entry<String, Map<String, String>> declaration : declarations.entrySet()) {
				String name = declaration.getKey();
				// Undeclared parameters are dropped; empty or missing values fall back to the
				// declaration's "default". Null declarations leave no parameters.
				newParams.put(name, defaultIfEmpty(params.get(name), declarations.get(name).get("default")));
			}
		}
		this.params = newParams;
	}

	/**
	 * Returns the layout info for the grid part of this layout manager.
	 */
	@Nullable
	public LayoutInfo getGridLayout() {
		return gridLayout;
	}

	void setGridLayout(@Nullable LayoutInfo gridLayout) {
		this.gridLayout = gridLayout;
	}

	/**
	 * Returns the layout info for the cell part of this layout manager.
	 */
	@Nullable
	public LayoutInfo getCellLayout() {
		return cellLayout;
	}

	void setCellLayout(@Nullable LayoutInfo cellLayout) {
		this.cellLayout = cellLayout;
	}

	/**
	 * Returns the names of the attributes that this layout manager inherits
	 * from the parent of its components.
	 */
	public List<String> getParentInheritedAttributes() {
		// Never null: an unset list reads as an empty list.
		return parentInheritedAttributes != null
				? Collections.unmodifiableList(parentInheritedAttributes)
				: Collections.<String>emptyList();
	}

	void setParentInheritedAttributes(@Nullable List<String> parentInheritedAttributes) {
		if (parentInheritedAttributes != null) {
			// A defensive copy, so the caller's list can change without affecting this object.
			this.parentInheritedAttributes = new ArrayList<String>(parentInheritedAttributes);
		} else {
			this.parentInheritedAttributes = null;
		}
	}

	@Override
	public String toString() {
		return type + "(grid: " + gridLayout + ", cell: " + cellLayout + ")";
	}
}
