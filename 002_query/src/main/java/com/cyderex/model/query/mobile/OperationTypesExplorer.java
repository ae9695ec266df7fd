/*
 * Provides the operation-type queries inherited from AbstractOperationTypesExplorer for a
 * MobileExplorer and adds nothing of its own.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.query.AbstractOperationTypesExplorer;

public final class OperationTypesExplorer extends AbstractOperationTypesExplorer<MobileExplorer> {

	OperationTypesExplorer(MobileExplorer explorer) {
		super(explorer);
	}
	
}
