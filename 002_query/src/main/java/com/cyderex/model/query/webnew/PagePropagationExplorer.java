/*
 * Panel-propagation queries for the new web model, with all behaviour inherited from the base.
 */
package com.cyderex.model.query.webnew;

import com.cyderex.model.query.AbstractPanelPropagationExplorer;

public final class PagePropagationExplorer extends AbstractPanelPropagationExplorer<NewWebExplorer> {
    PagePropagationExplorer(NewWebExplorer explorer) {
        super(explorer);
    }
}
