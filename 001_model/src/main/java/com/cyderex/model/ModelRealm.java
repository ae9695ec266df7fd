/*
 * Groups the element names that define a model into three realms and maps any such name back to
 * its realm. The map is built once, in the static block, from every realm's definer names.
 */
package com.cyderex.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public enum ModelRealm {

  UML(ElementNames.DOMAIN_MODEL),

  IFML(ElementNames.APP_VIEW, ElementNames.CONTENT_MODULE_DEFINITION, ElementNames.HYBRID_MODULE_DEFINITION,
      ElementNames.SITE_VIEW, ElementNames.WEB_VIEW),

  OML(ElementNames.ACTION_DEFINITION, ElementNames.JOB, ElementNames.SERVICE_PORT);

  private static final Map<String, ModelRealm> BY_DEFINER_ELEMENT_NAME;

  private final Set<String> definerElementNames;

  ModelRealm(String... definerElementNames) {
    // The names are copied into an ImmutableSet, so getDefinerElementNames returns a set callers
    // cannot change. The assert only runs when assertions are enabled.
    assert definerElementNames != null && definerElementNames.length > 0;
    this.definerElementNames = ImmutableSet.copyOf(definerElementNames);
  }

  public Set<String> getDefinerElementNames() {
    return definerElementNames;
  }

  /**
   * Lets callers test a name first, since forDefinerElement throws IllegalArgumentException on an
   * unknown name such as "Page".
   */
  public static boolean isDefinerElement(String definerElementName) {
    Preconditions.checkNotNull(definerElementName);
    return BY_DEFINER_ELEMENT_NAME.containsKey(definerElementName);
  }

  public static ModelRealm forDefinerElement(String definerElementName) {
    Preconditions.checkNotNull(definerElementName);
    final ModelRealm result = BY_DEFINER_ELEMENT_NAME.get(definerElementName);
    Preconditions.checkArgument(result != null, "No model realm defined by '%s'", definerElementName);
    return result;
  }

  static {
    // A name listed under two realms would make build() throw, failing class initialization.
    final ImmutableMap.Builder<String, ModelRealm> byDefinerElementName = ImmutableMap.builder();
    for (ModelRealm realm : values()) {
      for (String definerElementName : realm.definerElementNames) {
        byDefinerElementName.put(definerElementName, realm);
      }
    }
    BY_DEFINER_ELEMENT_NAME = byDefinerElementName.build();
  }

}
