/*
 * Groups the mobile view-component and operation type explorers, which are both built once from
 * the same MobileExplorer and returned as the same instances on every call.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.query.AbstractCommonIFComponentTypesExplorer;

public final class IFComponentTypesExplorer extends AbstractCommonIFComponentTypesExplorer<MobileExplorer> {

	private final ViewComponentTypesExplorer viewComponentTypesExplorer;
	private final OperationTypesExplorer operationTypesExplorer;
	
	/**
	 * The superclass constructor runs first, then both sub-explorers are created from the same
	 * MobileExplorer.
	 */
	IFComponentTypesExplorer(final MobileExplorer explorer) {
		super(explorer);
		this.viewComponentTypesExplorer = new ViewComponentTypesExplorer(explorer);
		this.operationTypesExplorer = new OperationTypesExplorer(explorer);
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
