package com.cyderex.model.query;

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
		return "Events";
	}

	@Override
	protected final File locateDefinitionFile(File vruleDir) {
		// The definition file is always named Event.xml inside the given directory, whether or not
		// it exists.
		return new File(vruleDir, "Event.xml");
	}
}
