/*
 * Layout manager kinds, each with a parameter type string; STANDARD carries null.
 */
package com.cyderex.model.layout;

public enum LayoutManagerType {
	STANDARD(null), GRID("layoutManager"); //$NON-NLS-1$

	private final String paramType;

	private LayoutManagerType(String paramType) {
		this.paramType= paramType;
	}

	public String getParamType() {
		return paramType;
	}
}
