/*
 * Recognizes layout cells and finds the grid that holds a cell by climbing two levels.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutCellElements extends LayoutLocationElements {
	LayoutCellElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_CELL.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout cell");
	}

	public static Element getClosestLayoutGrid(Element layoutCell) {
		checkArgument(layoutCell);
		// Assumes cell, row and grid nest directly; the assert checks only the row and runs only
		// with assertions enabled.
		Element layoutRow = layoutCell.getParent();
		assert LayoutRowElements.is(layoutRow);
		return layoutRow.getParent();
	}
}
