/*
 * Supplies the event-specific settings for the shared component-type lookup: the label "event",
 * the directory holding event definitions, and the definition file inside each event's directory.
 */
package com.cyderex.model.query;

import com.cyderex.model.Constants;

import java.io.File;

public final class EventTypesExplorer extends AbstractComponentTypesExplorer<Explorer> {

	EventTypesExplorer(Explorer explorer) {
		super(explorer);
	}

	@Override
	protected String getLabel() {
		return "event";
	}

	@Override
	protected final String getDefinitionsDirectoryName() {
		return Constants.EVENT_DEFINITIONS_DIR_NAME;
	}

	@Override
	protected final File locateDefinitionFile(File eventDir) {
		return new File(eventDir, Constants.EVENT_DEFINITION_FILE_NAME);
	}
}
