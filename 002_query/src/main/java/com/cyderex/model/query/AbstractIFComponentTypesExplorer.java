/*
 * Sets up the component-types explorer for interaction flow components: the label, the definitions
 * directory, and the definition file name inside each component's directory. It also reports
 * whether a type is access aware.
 */
package com.cyderex.model.query;

import com.cyderex.model.Constants;

import java.io.File;

import org.dom4j.Element;

abstract class AbstractIFComponentTypesExplorer<X extends Explorer> extends
		AbstractComponentTypesExplorer<X> {
	protected AbstractIFComponentTypesExplorer(X explorer) {
		super(explorer);
	}

	@Override
	protected String getLabel() {
		return "interaction flow component";
	}

	@Override
	protected final String getDefinitionsDirectoryName() {
		return Constants.IF_COMPONENT_DEFINITIONS_DIR_NAME;
	}

	@Override
	protected final File locateDefinitionFile(File ifComponentDir) {
		return new File(ifComponentDir, Constants.IF_COMPONENT_DEFINITION_FILE_NAME);
	}

	/**
	 * True only when the type's definition has accessAware exactly "true"; a missing attribute
	 * gives false.
	 */
	public boolean isAccessAware(String ifComponentType) {
		Element def = getDefinition(ifComponentType);
		return "true".equals(def.attributeValue("accessAware"));
	}
	
}
