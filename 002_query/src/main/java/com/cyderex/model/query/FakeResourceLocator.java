package com.cyderex.model.query;

import com.google.common.base.Preconditions;

import java.net.URL;

final class FakeResourceLocator extends AbstractResourceLocator {

  static final FakeResourceLocator INSTANCE = new FakeResourceLocator();
  
  private FakeResourceLocator() {
  }

  /**
   * Never locates anything: every resource path is rejected.
   * @param path relative path
   * @return never returns normally
   * @throws IllegalArgumentException always
   */
  @Override
  public URL locateResource( String path ) {
        // A null path throws NullPointerException; any other path throws IllegalArgumentException,
        // so this locator never returns a URL.
        Preconditions.checkNotNull( path );
        throw new IllegalArgumentException(
            String.format( "Invalid resource %s", path ) );
  }
}
