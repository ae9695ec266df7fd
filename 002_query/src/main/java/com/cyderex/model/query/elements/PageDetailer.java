/*
 * Treats Page elements as panels and allows an entrance only when PageElements.isTop holds for the
 * page.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;
import com.cyderex.model.web.elements.PageElements;

import org.dom4j.Element;

@DetailedElement("Page")
public class PageDetailer extends AbstractPanelDetailer {

    public PageDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    @Override
    public boolean isEntranceSupported() {
        return PageElements.isTop(elem);
    }
}
