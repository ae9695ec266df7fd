/*
 * Binds the shared view component types explorer to MobileExplorer; only code in this package can
 * construct it.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.query.AbstractViewComponentTypesExplorer;

public final class ViewComponentTypesExplorer extends AbstractViewComponentTypesExplorer<MobileExplorer> {

	/* package */ViewComponentTypesExplorer(MobileExplorer owner) {
		super(owner);
	}
}
