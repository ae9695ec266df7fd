package com.cyderex.model.query;

import java.io.File;
import java.net.URL;

/**
 * Locates flat file (or file-like) resources in the model's
 * {@link Explorer#getResourcesPath() resources directory} and the IDE's resources
 * that are shared with this model.
 * <p>
 * A resource locator is typically obtained calling
 * {@link Explorer#resources()}
 */
public interface ResourceLocator {

	/**
	 * Locates the resource with the given name. Returns null if not found.
	 * 
	 * @param resourceName a resource name starting with a forward slash
	 * 				("/"), for example "/foo/bar.properties"
	 * @return the resource or null if not found
	 */
	URL locateResource(String resourceName);

	/**
	 * Locates the same named resource as a file.
	 */
	File locateResourceFile(String resourceName);

}
