/*
 * Extends the manifest-backed plugin base with a definition file name. The superclass validates
 * the manifest first, then a null file name is rejected. Subclasses cannot override the getter.
 */
package com.cyderex.model.query.mobile.nativ;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.File;

import org.dom4j.Element;

abstract class AbstractLocalPluginInstance extends AbstractPluginInstance
    implements LocalPluginInstance {

  private final String definitionFileName;

  protected AbstractLocalPluginInstance(String definitionFileName, Element manifest, File directory) {
    super(manifest, directory);
    this.definitionFileName = checkNotNull(definitionFileName);
  }

  @Override
  public final String getDefinitionFileName() {
    return definitionFileName;
  }
}
