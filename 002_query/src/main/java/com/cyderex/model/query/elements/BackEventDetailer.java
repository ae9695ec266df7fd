/*
 * Detailer for BackEvent elements; all its behaviour comes from AbstractBoundaryEventDetailer,
 * including outputs taken from the closest floating owner.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("BackEvent")
public class BackEventDetailer extends AbstractBoundaryEventDetailer {
	
	public BackEventDetailer(Element backEvent, Explorer explorer) {
		super(backEvent, explorer);
	}

}
