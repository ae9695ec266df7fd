/*
 * Data-mapping queries bound to the new web explorer; each of the four overrides throws
 * UnsupportedOperationException, whatever element is passed.
 */
package com.cyderex.model.query.webnew;

import com.cyderex.model.query.AbstractDataMappingExplorer;

import org.dom4j.Element;

public final class DataMappingExplorer extends AbstractDataMappingExplorer<NewWebExplorer> {
    /**
     * Package-private, so construction is limited to this package; NewWebExplorer builds one per
     * instance.
     */
    DataMappingExplorer(NewWebExplorer explorer) {
        super(explorer);
    }

    @Override
    public boolean isDerived(Element domainElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSimpleDerived(Element domainElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * No default package name is derived for this model.
     */
    @Override
    protected String doGetDefaultPackageName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFieldName(Element attrOrRole) {
        throw new UnsupportedOperationException();
    }
}
