/*
 * Shared namespaces, identifier syntax, and resource file and directory names for the model.
 * Fields of an interface are implicitly public, static and final. The String and char ones are
 * compile-time constants copied into the code that reads them, so a changed value only takes
 * effect once that code is recompiled. ElementNames builds its qualified names on the layout,
 * mapping and temporary namespaces declared here.
 */
package com.cyderex.model;

import org.dom4j.Namespace;

/**
 * Model constants.
 * 
 * @see ElementNames
 */
public interface Constants {

  Namespace BPM_NS = Namespace.get("bpm", "http://www.cyderex.com/2009/WebML/BPM");

  Namespace LAYOUT_NS = Namespace.get("layout", "http://www.cyderex.com/2006/WebML/Layout");

  /**
   * The prefix is "db"; dom4j matches qualified names by namespace URI, so the prefix a document
   * uses is not compared.
   */
  Namespace MAPPING_NS = Namespace.get("db", "http://www.cyderex.com/2006/WebML/Database");

  Namespace TEMP_NS = Namespace.get("temp", "http://www.cyderex.com/2006/WebML/Temp");

  Namespace XSD_NS = Namespace.get("wrxsd", "http://www.cyderex.com/2012/WebML/WRXSD");

  /**
   * Separator character for hierarchical identifiers.
   */
  char ID_SEPARATOR_CHAR = '#';

  /**
   * String form of {@link #ID_SEPARATOR_CHAR}.
   */
  String ID_SEPARATOR_PATH = String.valueOf(ID_SEPARATOR_CHAR);

  /**
   * Identifier attribute name.
   */
  String ID_ATTR_NAME = "id";

  /**
   * Name of the built-in components.
   */
  String BUILTIN_COMPONENTS = "BuiltinComponents";

  /**
   * Name of the components configuration file.
   */
  String COMPONENTS_CONFIGURATION_FILE_NAME = "Components.xml";

  // Interface Flow Components

  String IF_COMPONENT_DEFINITIONS_DIR_NAME = "Components";

  String IF_COMPONENT_DEFINITION_FILE_NAME = "Component.xml";

  /**
   * Paths are relative, with '/' separators. Component and validation rule inputs use the same
   * path string, as do component and event outputs.
   */
  String IF_COMPONENT_INPUTS_TEMPLATE_PATH = "Logic/Input.template";

  String IF_COMPONENT_OUTPUTS_TEMPLATE_PATH = "Logic/Output.template";

  String IF_COMPONENT_PROBLEMS_SCRIPT_PATH = "Problems/Problems.groovy";

  // Interface Flow Events

  String EVENT_DEFINITIONS_DIR_NAME = "Events";

  String EVENT_DEFINITION_FILE_NAME = "Event.xml";

  String EVENT_OUTPUTS_TEMPLATE_PATH = "Logic/Output.template";

  String EVENT_PROBLEMS_SCRIPT_PATH = "Problems/Problems.groovy";

  // Interface Flow Validation Rules

  String VALIDATION_RULE_DEFINITIONS_DIR_NAME = "ValidationRules";

  String VALIDATION_RULE_DEFINITION_FILE_NAME = "ValidationRule.xml";

  String VALIDATION_RULE_INPUTS_TEMPLATE_PATH = "Logic/Input.template";

  String VALIDATION_RULE_PROBLEMS_SCRIPT_PATH = "Problems/Problems.groovy";

  // Styles

  String STYLE_CONFIGURATION_FILE_NAME = "Layout.xml";

  String STYLE_COMPONENT_LAYOUTS_DIR_NAME = "Components";

  /**
   * Given without a leading dot; it equals the suffix of the ".template" paths above.
   */
  String LAYOUT_FILE_EXTENSION = "template";

  String STYLE_PAGE_FILE_EXTENSION = "page";

  String BUILTIN_STYLE = "BUILTIN";

}
