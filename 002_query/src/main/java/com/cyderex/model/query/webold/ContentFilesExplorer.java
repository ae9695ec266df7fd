/*
 * Content-file lookup for the old web explorer, resolving paths under the project's content files
 * directory.
 */
package com.cyderex.model.query.webold;

import com.cyderex.model.query.AbstractContentFilesExplorer;
import com.cyderex.model.webold.Constants;

import java.io.File;

public final class ContentFilesExplorer extends AbstractContentFilesExplorer<OldWebExplorer> {
    ContentFilesExplorer(OldWebExplorer explorer) {
        super(explorer);
    }

    @Override
    protected File doGetFile(File projectDir, String path) {
        // The path is appended after a slash, e.g. "a/b.txt" becomes projectDir/<content
        // dir>/a/b.txt.
        return new File(projectDir, Constants.CONTENT_FILES_DIR_NAME + "/" + path);
    }
}
