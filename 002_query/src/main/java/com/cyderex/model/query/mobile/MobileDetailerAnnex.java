package com.cyderex.model.query.mobile;

import java.util.List;

/**
 * Contract for a detailer that also reports which native plugin instances its described elements
 * need.
 */
public interface MobileDetailerAnnex {

  /**
   * Indicates which instances of native plugins are required by the elements described by the {@link
   * com.cyderex.model.query.elements.AbstractDetailer} implementing this interface.
   * 
   * @return The identifiers of the required instances of native plugins
   */
  List<String> getRequiredNativePluginInstanceIdentifiers();

}
