/*
 * Extends the web explorer for a given context with the sub-explorers and project flags specific
 * to the older web model. One sub-explorer of each kind is built per instance, each given this
 * explorer, and the getters hand back those same instances. Page and panel propagation are reached
 * through the web model explorer, and the `as…` conversions return this object. The flag methods
 * read project attributes and count only the exact string "true" as enabled.
 */
package com.cyderex.model.query.webold;

import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.query.AbstractCommonIFComponentTypesExplorer;
import com.cyderex.model.query.Context;
import com.cyderex.model.query.web.WebExplorer;

/**
 * A context specific explorer class for a web model.
 */
public final class OldWebExplorer extends WebExplorer {
  
  /**
   * Field initializers run after `super(context)` returns, so each sub-explorer receives this
   * explorer once the superclass constructor has finished.
   */
  private final DataMappingExplorer dataMappingExplorer = new DataMappingExplorer(this);
  private final WebModelExplorer webModelExplorer = new WebModelExplorer(this);
  private final ContentFilesExplorer contentFilesExplorer = new ContentFilesExplorer(this);
  private final LayoutModelExplorer layoutModelExplorer = new LayoutModelExplorer(this);
  private final IFComponentTypesExplorer ifComponentTypesExplorer = new IFComponentTypesExplorer(this);
  private final DatabaseTypesExplorer databaseTypesExplorer = new DatabaseTypesExplorer(this);
  
  public OldWebExplorer(Context context) {
    super(context);
  }

  @Override
  public final DataMappingExplorer dataMapping() {
    return dataMappingExplorer;
  }

  /**
   * Returns the same instance as `webModel()`, so both entry points share one web model explorer.
   */
  @Override
  public WebModelExplorer intModel() {
    return webModel();
  }

  @Override
  public final WebModelExplorer webModel() {
    return webModelExplorer;
  }

  @Override
  public ContentFilesExplorer contentFiles() {
    return contentFilesExplorer;
  }
  
  /**
   * Both propagation accessors delegate to the web model explorer rather than holding an explorer
   * of their own.
   */
  @Override
  public final PagePropagationExplorer panelPropagation() {
    return webModel().panelPropagation();
  }
  
  public final PagePropagationExplorer pagePropagation() {
    return webModel().pagePropagation();
  }

  @Override
  public final LayoutModelExplorer layoutModel() {
    return layoutModelExplorer;
  }

  @Override
  public final AbstractCommonIFComponentTypesExplorer ifComponentTypes() {
    return ifComponentTypesExplorer;
  }
  
  public final DatabaseTypesExplorer databaseTypes() {
    return databaseTypesExplorer;
  }
  
  /**
   * Narrows the return type to this class and returns this instance by way of `asOldWeb()`.
   */
  @Override
  public final OldWebExplorer asWeb() {
    return asOldWeb();
  }
  
  @Override
  public final OldWebExplorer asOldWeb() {
    return this;
  }

  @MixinMethod
  public boolean isBrowserIntegrationEnabled() {
    // Comparing the literal against the value turns a missing attribute into false; any other
    // spelling, such as "TRUE", also yields false.
    return "true".equals(context.getProject().attributeValue("enableBrowserIntegration"));
  }

  @MixinMethod
  public boolean isInspectElementsEnabled() {
    // Inspect elements counts as enabled only when browser integration is also on, so
    // `enableInspectElements="true"` alone gives false.
    if (isBrowserIntegrationEnabled()) {
      return "true".equals(context.getProject().attributeValue("enableInspectElements"));
    }
    return false;
  }
  
  @MixinMethod(documented = true)
  public boolean isBpmLocalizedModel() {
    return "true".equals(context.getProject().valueOf("@bpm:localizedModel"));
  }

}
