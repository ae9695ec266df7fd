/*
 * Project kinds, each identified by a code name string and tied to an application type.
 * forCodeName looks up a kind by its exact code name through a map built once in the static block.
 */
package com.cyderex.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum ProjectType {

  ENTERPRISE("ENTERPRISE", ApplicationType.WEB),

  DATAMODEL("DATAMODEL", ApplicationType.WEB),

  WEBMODEL("WEBMODEL", ApplicationType.WEB),

  MODULE("MODULE", ApplicationType.WEB),

  WEBPROJECT("WEBPROJECT", ApplicationType.WEB),

  /**
   * This is the only kind mapped to WEB_CLIENT. MOBILE alone maps to MOBILE, and every other kind
   * maps to WEB.
   */
  WEB("WEB", ApplicationType.WEB_CLIENT),

  DATASERVICE("DATASERVICE", ApplicationType.WEB),

  MOBILE("MOBILE", ApplicationType.MOBILE),
  
  BPM("BPM", ApplicationType.WEB);

  private static final Map<String, ProjectType> BY_CODE_NAME;

  private final String codeName;
  
  private final ApplicationType applicationType;

  private ProjectType(String codeName, ApplicationType applicationType) {
    this.codeName = codeName;
    this.applicationType = applicationType;
  }

  public String getCodeName() {
    return codeName;
  }

  public ApplicationType getApplicationType() {
    return applicationType;
  }

  /**
   * The lookup is case-sensitive: "WEB" returns WEB, while "web" throws IllegalArgumentException.
   */
  public static ProjectType forCodeName(String codeName) {
    Preconditions.checkNotNull(codeName);
    final ProjectType result = BY_CODE_NAME.get(codeName);
    Preconditions.checkArgument(result != null, "Invalid project type code name '%s'", codeName);
    return result;
  }

  static {
    // Enum constants already exist when this block runs; a repeated code name would make build()
    // throw.
    final ImmutableMap.Builder<String, ProjectType> byCodeName = ImmutableMap.builder();
    for (ProjectType projectType : values()) {
      byCodeName.put(projectType.codeName, projectType);
    }
    BY_CODE_NAME = byCodeName.build();
  }
  
}
