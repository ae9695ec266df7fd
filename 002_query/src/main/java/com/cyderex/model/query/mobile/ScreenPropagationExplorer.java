/*
 * Binds the shared panel propagation explorer to MobileExplorer; only code in this package can
 * construct it.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.query.AbstractPanelPropagationExplorer;

public final class ScreenPropagationExplorer extends
		AbstractPanelPropagationExplorer<MobileExplorer> {

	/* package */ScreenPropagationExplorer(MobileExplorer owner) {
		super(owner);
	}

}
