/*
 * Holds fixed names: a default package and directories for mobile content, icons, screens and
 * native plugins.
 */
package com.cyderex.model.mobile;

public interface Constants {
	
	String DEFAULT_PACKAGE_NAME = "data";
	
	String CONTENT_FILES_DIR_NAME = "MobileContent";
	
	String ICONS_DIR_NAME = "Icons";
	
	String SPLASH_SCREENS_DIR_NAME = "Screens";
	
	String NATIVE_PLUGINS_DEFINITIONS_DIR_NAME = "NativePlugins";
	
}
