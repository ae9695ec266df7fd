/*
 * Creates one view component types explorer and one operation types explorer over the same
 * explorer in the constructor, and viewComponents and operations return those same instances on
 * every call.
 */
package com.cyderex.model.query.webold;

import com.cyderex.model.query.AbstractCommonIFComponentTypesExplorer;

/**
 * Provides methods for the interaction flow components.
 */
public final class IFComponentTypesExplorer extends AbstractCommonIFComponentTypesExplorer<OldWebExplorer> {

	private final ViewComponentTypesExplorer viewComponentTypesExplorer;

	private final OperationTypesExplorer operationTypesExplorer;

	IFComponentTypesExplorer(OldWebExplorer explorer) {
		super(explorer);
		viewComponentTypesExplorer = new ViewComponentTypesExplorer(explorer);
		operationTypesExplorer = new OperationTypesExplorer(explorer);
	}

	@Override
	public ViewComponentTypesExplorer viewComponents() {
		return viewComponentTypesExplorer;
	}

	@Override
	public OperationTypesExplorer operations() {
		return operationTypesExplorer;
	}
}
