/*
 * Holds one shared, stateless FileFilter that accepts only directories; directory() returns that
 * same instance on every call.
 */
package com.cyderex.model.query;

import java.io.File;
import java.io.FileFilter;

public final class FileFilters {

	private FileFilters() {
		// empty
	}

	public static FileFilter directory() {
		return DIRECTORY;
	}

	private static final FileFilter DIRECTORY = new DirectoryFileFilter();

	private static final class DirectoryFileFilter implements FileFilter {

		@Override
		public boolean accept( File file ) {
			return file.isDirectory();
		}
	}
}
