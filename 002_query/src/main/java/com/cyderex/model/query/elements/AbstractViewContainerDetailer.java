/*
 * Common base for view container detailers such as areas and panels; it only passes the element on
 * to the element name check in AbstractSpecificDetailer.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

abstract class AbstractViewContainerDetailer extends AbstractSpecificDetailer {

	protected AbstractViewContainerDetailer(Element viewContainer, Explorer explorer) {
		super(viewContainer, explorer);
	}

}
