/*
 * Web model queries for the new web explorer, owning the page propagation explorer created once in
 * the constructor. Panel propagation is answered by page propagation, so both give that same
 * instance; entrance, localized element and master panel queries throw
 * UnsupportedOperationException for any element.
 */
package com.cyderex.model.query.webnew;

import com.google.common.base.Optional;
import com.cyderex.model.query.web.AbstractWebModelExplorer;

import java.util.Collection;

import org.dom4j.Element;

public final class WebModelExplorer extends AbstractWebModelExplorer<NewWebExplorer> {
    private final PagePropagationExplorer pagePropagationExplorer;

    WebModelExplorer(NewWebExplorer explorer) {
        super(explorer);
        // Given the owning explorer rather than this model explorer, matching how the owner builds
        // its other sub-explorers.
        this.pagePropagationExplorer = new PagePropagationExplorer(explorer);
    }

    @Override
    public PagePropagationExplorer panelPropagation() {
        return pagePropagation();
    }

    public PagePropagationExplorer pagePropagation() {
        return pagePropagationExplorer;
    }

    @Override
    public boolean isEntrance(Element element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Element> getEffectiveLocalizedElement(Element element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Element> getEffectiveMasterPanels(Element element) {
        throw new UnsupportedOperationException();
    }
}
