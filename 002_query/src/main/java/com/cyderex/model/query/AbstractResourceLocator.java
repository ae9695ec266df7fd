package com.cyderex.model.query;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Base for resource locators that only locate resources as URLs; a located file: URL is also
 * given as a file.
 */
public abstract class AbstractResourceLocator implements ResourceLocator {

  /**
   * Fails with IllegalArgumentException when the resource is not found or is not a file.
   */
  @Override
  public File locateResourceFile(String resourceName) {
    URL url = locateResource(resourceName);
    // A missing resource and a non-file URL such as jar: get the same message; the URL prints as
    // null when absent.
    if( url == null || !"file".equals(url.getProtocol()) ) {
      throw new IllegalArgumentException(
          String.format("Resource %s is not a file - %s", resourceName, url));
    }
    try {
      // toURI decodes escapes such as %20, which url.getPath() would leave in the file name.
      return new File(url.toURI());
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(
          String.format("Resource %s is not a file - %s", resourceName, url), e);
    }
  }
}
