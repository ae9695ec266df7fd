/*
 * Shared string constants: a default Java package name and a content files directory name.
 */
package com.cyderex.model.webold;

public interface Constants {
  String DEFAULT_PACKAGE_NAME = "com.cyderex.webapp";
  String CONTENT_FILES_DIR_NAME = "WebContent";
}
