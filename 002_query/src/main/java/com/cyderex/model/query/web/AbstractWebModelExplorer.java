/*
 * Narrows the interaction-model explorer base to web explorers; subclasses hand their owning
 * explorer straight up.
 */
package com.cyderex.model.query.web;

import com.cyderex.model.query.AbstractInteractionModelExplorer;

public abstract class AbstractWebModelExplorer<X extends WebExplorer> extends AbstractInteractionModelExplorer<X> {
    protected AbstractWebModelExplorer(X explorer) {
        super(explorer);
    }
}
