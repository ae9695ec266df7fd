/*
 * Treats Screen elements as panels and allows an entrance only when ScreenElements.isTop holds for
 * the screen.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.mobile.elements.ScreenElements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("Screen")
public class ScreenDetailer extends AbstractPanelDetailer {

    public ScreenDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    @Override
    public boolean isEntranceSupported() {
        return ScreenElements.isTop(elem);
    }

}
