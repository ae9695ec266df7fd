/*
 * Binds the shared view-component-types logic to the old web explorer; only this package can
 * construct it.
 */
package com.cyderex.model.query.webold;

import com.cyderex.model.query.AbstractViewComponentTypesExplorer;

public final class ViewComponentTypesExplorer
    extends AbstractViewComponentTypesExplorer<OldWebExplorer> {

  ViewComponentTypesExplorer(OldWebExplorer explorer) {
    super(explorer);
  }

}
