package com.cyderex.model.query;

import com.cyderex.model.layout.LayoutType;

import javax.annotation.Nullable;

/**
 * Data relative to a set of styling profile files
 */
public interface StylingProfile {

	/**
	 * Returns the default style of this profile.
	 */
	String getDefaultStyle();

	/**
	 * Returns the default components CSS path, or null if there is none
	 */
	@Nullable String getDefaultComponentsCssPath();

	/**
	 * Returns the relative path (to the Presentation/ dir) of a layout
	 * template for the given layout.
	 *
	 * @param layoutName
	 *            the layout name
	 * @param layoutType
	 *            the layout type
	 *
	 * @return the relative path of the layout template, or null if no layout
	 *         template is found for the given style and layout type
	 */
	@Nullable String getTranslatedLayoutPath(String layoutName, LayoutType layoutType);

	/**
	 * These three tell, for a layout name, which kind of layout it is.
	 */
	boolean isTabularGridLayout(String layoutName);
	boolean isSimpleStackCellLayout(String layoutName);
	boolean isFramedStackCellLayout(String layoutName);

}
