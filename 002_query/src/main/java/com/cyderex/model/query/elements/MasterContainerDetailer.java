/*
 * Registers a detailer for MasterContainer elements that inherits all of its panel behaviour
 * unchanged.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("MasterContainer")
public class MasterContainerDetailer extends AbstractPanelDetailer {

    public MasterContainerDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

}
