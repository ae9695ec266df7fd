/*
 * Binds the shared operation-types logic to the old web explorer, constructible only within this
 * package.
 */
package com.cyderex.model.query.webold;

import com.cyderex.model.query.AbstractOperationTypesExplorer;

public final class OperationTypesExplorer extends AbstractOperationTypesExplorer<OldWebExplorer> {

  OperationTypesExplorer(OldWebExplorer explorer) {
    super(explorer);
  }

}
