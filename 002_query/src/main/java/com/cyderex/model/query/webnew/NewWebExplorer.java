/*
 * Entry point for querying the new web model: it owns one data-mapping, one web-model and one
 * content-files explorer, each built at field initialization with this instance as owner.
 * Propagation queries go through the web model explorer, which holds the single page propagation
 * explorer. The layout model and interface component type queries throw
 * UnsupportedOperationException.
 */
package com.cyderex.model.query.webnew;

import com.cyderex.model.query.AbstractCommonIFComponentTypesExplorer;
import com.cyderex.model.query.AbstractLayoutModelExplorer;
import com.cyderex.model.query.Context;
import com.cyderex.model.query.web.WebExplorer;

public final class NewWebExplorer extends WebExplorer {
    /**
     * Field initializers run after the superclass constructor, so the context is already passed up
     * when these receive this.
     */
    private final DataMappingExplorer dataMappingExplorer = new DataMappingExplorer(this);
    private final WebModelExplorer webModelExplorer = new WebModelExplorer(this);
    private final ContentFilesExplorer contentFilesExplorer = new ContentFilesExplorer(this);

    public NewWebExplorer(Context context) {
        super(context);
    }

    @Override
    public final DataMappingExplorer dataMapping() {
        return dataMappingExplorer;
    }

    /**
     * Covariant override: callers holding a NewWebExplorer get a WebModelExplorer without casting.
     */
    @Override
    public WebModelExplorer intModel() {
        return webModel();
    }

    @Override
    public final WebModelExplorer webModel() {
        return webModelExplorer;
    }

    @Override
    public ContentFilesExplorer contentFiles() {
        return contentFilesExplorer;
    }

    /**
     * Panel and page propagation return the same instance, held by the web model explorer.
     */
    @Override
    public final PagePropagationExplorer panelPropagation() {
        return webModel().panelPropagation();
    }

    public final PagePropagationExplorer pagePropagation() {
        return webModel().pagePropagation();
    }

    //== Not supported features ========================================================================================

    @Override
    public AbstractLayoutModelExplorer<?> layoutModel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final AbstractCommonIFComponentTypesExplorer ifComponentTypes() {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates to the new-web cast, so both casts yield this object.
     */
    @Override
    public final NewWebExplorer asWeb() {
        return asNewWeb();
    }

    @Override
    public final NewWebExplorer asNewWeb() {
        return this;
    }
}
