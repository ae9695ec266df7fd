/*
 * Registers ScreenSet elements with the view-container detailer and inherits its behaviour
 * unchanged.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("ScreenSet")
public class ScreenSetDetailer extends AbstractViewContainerDetailer {

    public ScreenSetDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

}
