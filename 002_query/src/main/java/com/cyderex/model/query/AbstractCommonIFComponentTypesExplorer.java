/*
 * Makes the inherited label and info filtering final pass-throughs to the superclass, so
 * subclasses cannot change them, and requires subclasses to supply the view component and
 * operation explorers.
 */
package com.cyderex.model.query;

import java.util.Map;

public abstract class AbstractCommonIFComponentTypesExplorer<X extends Explorer> extends AbstractIFComponentTypesExplorer<X> {

	protected AbstractCommonIFComponentTypesExplorer(X explorer) {
		super(explorer);
	}

	@Override
	protected final String getLabel(){
		return super.getLabel();
	}

	@Override
	protected final Map<String, Info> filterInfos(Map<String, Info> infosMap){
		return super.filterInfos(infosMap);
	}
	
	/**
	 * Explorer for view components
	 * 
	 * @return the explorer
	 */
	public abstract AbstractViewComponentTypesExplorer viewComponents();

	/**
	 * Explorer for operations
	 * 
	 * @return the explorer
	 */
	public abstract AbstractOperationTypesExplorer operations();
}
