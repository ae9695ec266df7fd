/*
 * Content-file lookup for the new web explorer; resolving a file under the project directory is
 * not supported.
 */
package com.cyderex.model.query.webnew;

import com.cyderex.model.query.AbstractContentFilesExplorer;

import java.io.File;

public final class ContentFilesExplorer extends AbstractContentFilesExplorer<NewWebExplorer> {
    ContentFilesExplorer(NewWebExplorer explorer) {
        super(explorer);
    }

    /**
     * Throws for every project directory and path.
     */
    @Override
    protected File doGetFile(File projectDir, String path) {
        throw new UnsupportedOperationException();
    }
}
