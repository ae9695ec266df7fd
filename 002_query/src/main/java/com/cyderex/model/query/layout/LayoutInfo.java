package com.cyderex.model.query.layout;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang.StringUtils.defaultIfEmpty;
import static org.apache.commons.lang.StringUtils.isEmpty;

import com.google.common.collect.Maps;
import com.cyderex.model.layout.LayoutType;

import java.util.Map;

import javax.annotation.Nullable;

import org.dom4j.Element;

/**
 * Wraps the information about a specific layout part (ie. grid or cell) of a
 * WebML component layout.
 */
public final class LayoutInfo {
	private final LayoutType type;

	@Nullable
	private String componentType;

	private String path = "";

	private Map<String, String> params = Maps.newHashMap();

	private Map<String, Map<String, String>> declarations;

	private Element contextElem;

	/**
	 * Builds a layout information object of the specified type with default
	 * parameters.
	 */
	public LayoutInfo(LayoutType type) {
		this.type = checkNotNull(type);
	}

	/**
	 * Returns the type of this layout.
	 */
	public LayoutType getType() {
		return type;
	}

	/**
	 * Returns the component type, if this is a cell layout.
	 */
	@Nullable
	public String getComponentType() {
		return componentType;
	}

	/**
	 * Setters are package-private, so only code in this package fills in a layout.
	 */
	void setComponentType(@Nullable String componentType) {
		this.componentType = componentType;
	}

	/**
	 * Returns the path of the layout.
	 */
	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = checkNotNull(path);
	}

	/**
	 * Returns the parameters of the layout.
	 */
	public Map<String, String> getParameters() {
		return params;
	}

	/**
	 * The map is kept as given, not copied, and getParameters exposes it to callers for change.
	 */
	void setParameters(Map<String, String> params) {
		this.params = checkNotNull(params);
	}

	/**
	 * Add layout information to the ones already available.
	 */
	public void addParameters(Map<String, String> newParams) {
		for (Map.Entry<String, String> newParamEntry : newParams.entrySet()) {
			String key = newParamEntry.getKey();
			String newValue = newParamEntry.getValue();
			// Fills gaps only: an existing non-empty value is never overwritten, and empty
			// incoming values are ignored.
			if (!isEmpty(newValue) && isEmpty(params.get(key))) {
				params.put(key, newValue);
			}
		}
	}

	/**
	 * Normalize the layout parameters following the specified declarations.
	 */
	public void normalizeParameters(Map<String, Map<String, String>> declarations) {
		// Parameters not named in the declarations are dropped; an empty or missing value takes
		// the declaration's "default" entry.
		this.declarations = checkNotNull(declarations);
		Map<String, String> newParams = Maps.newHashMap();
		for (Map.Entry<String, Map<String, String>> declaration : declarations.entrySet()) {
			String name = declaration.getKey();
			// Throws NullPointerException if a declaration maps to null.
			newParams.put(name, defaultIfEmpty(params.get(name), declarations.get(name).get("default")));
		}
		this.params = newParams;
	}

	/**
	 * If {@link #normalizeParameters(Map)} has been called, returns the
	 * declarations that were passed in there.
	 */
	@Nullable
	public Map<String, Map<String, String>> getParameterDeclarations() {
		return declarations;
	}

	void setContextElement(@Nullable Element contextElem) {
		this.contextElem = contextElem;
	}

	/**
	 * Returns the configuration context element of this layout.
	 */
	@Nullable
	public Element getContextElement() {
		return contextElem;
	}

	@Override
	public String toString() {
		return path;
	}
}
