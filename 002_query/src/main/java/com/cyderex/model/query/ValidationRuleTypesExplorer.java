package com.cyderex.model.query;

import com.cyderex.model.Constants;

import java.io.File;

/**
 * Explorer for general information about validation rule types,
 * such as {@link #getDirectory(String) location}
 * in the file system and {@link #getDefinitionFile(String) manifest
 * information}.
 * 
 * @see Explorer#validationRuleTypes() Explorer.validationRuleTypes()
 */
public final class ValidationRuleTypesExplorer extends AbstractComponentTypesExplorer<Explorer> {

	ValidationRuleTypesExplorer(Explorer explorer) {
		super(explorer);
	}

	@Override protected String getLabel() {
		return "validation rule";
	}

	@Override protected final String getDefinitionsDirectoryName() {
		return Constants.VALIDATION_RULE_DEFINITIONS_DIR_NAME;
	}

	/**
	 * Each rule type's definition file is "ValidationRule.xml" inside that type's directory.
	 */
	@Override protected final File locateDefinitionFile(File vruleDir) {
		return new File(vruleDir, Constants.VALIDATION_RULE_DEFINITION_FILE_NAME);
	}

}
