/*
 * Registers Toolbar elements as panels and inherits every detail answer from the panel detailer.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("Toolbar")
public class ToolbarDetailer extends AbstractPanelDetailer {

    public ToolbarDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

}
