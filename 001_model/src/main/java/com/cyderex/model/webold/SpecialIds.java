/*
 * String identifiers for user and group context parameters and for a model element domain class.
 */
package com.cyderex.model.webold;

public interface SpecialIds {
  static final String USER_CONTEXT_PARAMETER = "UserCtxParam";
  static final String GROUP_CONTEXT_PARAMETER = "GroupCtxParam";
  static final String MODEL_ELEMENT_DOMAIN_CLASS = "ModelElement";
}
