/*
 * Binds OnSelectEvent elements to the shared boundary-event detailer without overriding any of its
 * behaviour.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("OnSelectEvent")
public class OnSelectEventDetailer  extends AbstractBoundaryEventDetailer {

    public OnSelectEventDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

}
