/*
 * Gathers the mobile sub-explorers behind one entry point: the constructor creates each one once,
 * handing it this explorer, and the accessors return those same instances. Panel and screen
 * propagation are not stored here but are taken from the mobile model explorer. intModel and
 * mobileModel return the same object.
 */
package com.cyderex.model.query.mobile;

import com.cyderex.model.query.AbstractCommonIFComponentTypesExplorer;
import com.cyderex.model.query.Context;
import com.cyderex.model.query.Explorer;

/**
 * The {@link Explorer} for mobile application models.
 */
public final class MobileExplorer extends Explorer {

  private final DataMappingExplorer dataMappingExplorer;

  private final MobileModelExplorer mobileModelExplorer;

  private final ContentFilesExplorer contentFilesExplorer;

  private final LayoutModelExplorer layoutModelExplorer;

  private final IFComponentTypesExplorer ifComponentTypesExplorer;

  private final NativePluginsExplorer nativePluginsExplorer;

  public MobileExplorer(Context context) {
    super(context);

    // Created after the base constructor has run, and each receives this explorer, so every
    // sub-explorer reaches the shared context through it.
    this.dataMappingExplorer = new DataMappingExplorer(this);
    this.mobileModelExplorer = new MobileModelExplorer(this);
    this.contentFilesExplorer = new ContentFilesExplorer(this);
    this.layoutModelExplorer = new LayoutModelExplorer(this);
    this.ifComponentTypesExplorer = new IFComponentTypesExplorer(this);
    this.nativePluginsExplorer = new NativePluginsExplorer(this);
  }

  @Override
  public final DataMappingExplorer dataMapping() {
    return dataMappingExplorer;
  }

  @Override
  public MobileModelExplorer intModel() {
    // Same instance as mobileModel(), so code asking for the generic interaction model gets the
    // mobile one.
    return mobileModel();
  }

  /**
   * Obtains the {@link Explorer} for mobile models.
   */
  public final MobileModelExplorer mobileModel() {
    return mobileModelExplorer;
  }

  @Override
  public ContentFilesExplorer contentFiles() {
    return contentFilesExplorer;
  }

  @Override
  public final ScreenPropagationExplorer panelPropagation() {
    // Panels are screens here, so this delegates to the screen propagation explorer held by the
    // mobile model explorer.
    return mobileModel().panelPropagation();
  }

  /**
   * Obtains the {@link ScreenPropagationExplorer}.
   * 
   * @see MobileModelExplorer#screenPropagation()
   */
  public final ScreenPropagationExplorer screenPropagation() {
    return mobileModel().screenPropagation();
  }

  @Override
  public final LayoutModelExplorer layoutModel() {
    return layoutModelExplorer;
  }

  @Override
  public final AbstractCommonIFComponentTypesExplorer ifComponentTypes() {
    // Declared with the common base type, but the object returned is always the mobile
    // IFComponentTypesExplorer built in the constructor.
    return ifComponentTypesExplorer;
  }

  /**
   * Obtains the {@link NativePluginsExplorer}.
   */
  public final NativePluginsExplorer nativePlugins() {
    return nativePluginsExplorer;
  }

  @Override
  public final MobileExplorer asMobile() {
    return this;
  }

}
