/*
 * Gives the grid layout manager for every valid model element after checking its argument, so the
 * element's own attributes never affect the result, and each call creates a new LayoutManagerInfo.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.elements.MElements;
import com.cyderex.model.layout.LayoutManagerType;
import com.cyderex.model.query.AbstractLayoutModelExplorer;
import com.cyderex.model.query.layout.LayoutManagerInfo;

import org.dom4j.Element;

public class LayoutModelExplorer extends AbstractLayoutModelExplorer<MobileExplorer> {

	LayoutModelExplorer(final MobileExplorer explorer) {
		super(explorer);
	}

	@Override
	public LayoutManagerInfo getLayoutManager(final Element element) {
		MElements.checkArgument(element);
		return new LayoutManagerInfo(LayoutManagerType.GRID);
	}

}
