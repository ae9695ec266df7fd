/*
 * Binds OnSubmitEvent elements to the shared boundary-event detailer without overriding any of its
 * behaviour.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("OnSubmitEvent")
public class OnSubmitEventDetailer  extends AbstractBoundaryEventDetailer {

    public OnSubmitEventDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

}
