/*
 * Resolves a path for the mobile explorer to a File under the project's content files directory.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.query.AbstractContentFilesExplorer;
import com.cyderex.model.mobile.Constants;

import java.io.File;

public final class ContentFilesExplorer extends AbstractContentFilesExplorer<MobileExplorer> {

	/**
	 * The constructor is package-private, so only code in this package can create it.
	 */
	ContentFilesExplorer(MobileExplorer explorer) {
		super(explorer);
	}

	@Override
	protected File doGetFile(File projectDir, String path) {
		// For a path a/b.png, the result is the named content directory, then a/b.png, inside
		// projectDir.
		return new File(projectDir, Constants.CONTENT_FILES_DIR_NAME + "/" + path);
	}
}
