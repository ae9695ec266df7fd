/*
 * Web explorer base that answers interaction-model queries with the web model each subclass
 * supplies.
 */
package com.cyderex.model.query.web;

import com.cyderex.model.query.Context;
import com.cyderex.model.query.Explorer;

public abstract class WebExplorer extends Explorer {
    protected WebExplorer(Context context) {
        super(context);
    }

    /**
     * Narrows the return type so callers get the web model.
     */
    @Override
    public AbstractWebModelExplorer<?> intModel() {
        return webModel();
    }

    public abstract AbstractWebModelExplorer<?> webModel();
}
