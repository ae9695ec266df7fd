/*
 * Element name constants for model documents. Unqualified names are plain strings. Names in the
 * database mapping, layout and temporary schema-info namespaces are dom4j QNames bound to
 * namespaces from Constants. The String fields are compile-time constants inlined into the code
 * that reads them, while the QNames are created when this interface is initialized. ModelRealm
 * builds its lookup from several of these strings. FlowType repeats the four connector strings as
 * its own literals, so changing a value here does not change FlowType.
 */
package com.cyderex.model;

import org.dom4j.QName;

/**
 * Model element names.
 * 
 * @see Constants
 */
public interface ElementNames {

  // -----------------------------------------------------------------------
  // General resources
  // -----------------------------------------------------------------------

  String WEB_PROJECT = "WebProject";

  /**
   * The value is "WebModel", which does not follow the field name.
   */
  String INTERACTION_MODEL = "WebModel";

  String SERVICE_VIEW = "ServiceView";

  String MODULE_VIEW = "ModuleView";

  String MODULE_PACKAGE = "ModulePackage";

  // -----------------------------------------------------------------------
  // OML resources
  // -----------------------------------------------------------------------

  String ACTION_DEFINITION = "ActionDefinition";

  /**
   * IFML View Containers.
   */
  String APP_VIEW = "AppView";

  /**
   * With APP_VIEW, HYBRID_MODULE_DEFINITION, SITE_VIEW and WEB_VIEW, this makes up the definer
   * names of ModelRealm.IFML, just as DOMAIN_MODEL alone defines ModelRealm.UML.
   */
  String CONTENT_MODULE_DEFINITION = "ContentModuleDefinition";

  // -----------------------------------------------------------------------
  // UML resources
  // -----------------------------------------------------------------------

  String DOMAIN_MODEL = "DomainModel";

  // -----------------------------------------------------------------------
  // OML resources
  // -----------------------------------------------------------------------

  String JOB = "Job";

  /**
   * ACTION_DEFINITION, JOB and SERVICE_PORT are the definer names of ModelRealm.OML.
   */
  String SERVICE_PORT = "ServicePort";

  // -----------------------------------------------------------------------
  // Others IFML resources
  // -----------------------------------------------------------------------

  String HYBRID_MODULE_DEFINITION = "HybridModuleDefinition";

  String SITE_VIEW = "SiteView";

  String WEB_VIEW = "WebView";

  // -----------------------------------------------------------------------
  // UML resources
  // -----------------------------------------------------------------------

  String ATTRIBUTE = "Attribute";

  String ASSOCIATION = "Association";

  /**
   * Direct and inverse roles are told apart only by the trailing digit, 1 or 2, of the element
   * name.
   */
  String ASSOCIATION_ROLE_DIRECT = "AssociationRole1";

  String ASSOCIATION_ROLE_INVERSE = "AssociationRole2";

  /**
   * The element name is just "Class".
   */
  String DOMAIN_CLASS = "Class";

  String GENERALIZATION = "Generalization";

  String PACKAGE = "Package";

  String SUB_TYPE = "SubType";

  // -----------------------------------------------------------------------
  // OML resources
  // -----------------------------------------------------------------------

  String SERVICE_CLASS = "ServiceClass";

  String SERVICE_METHOD = "ServiceMethod";

  String SERVICE_ROLE = "ServiceRole";

  String DATA_SERVICES = "DataServices";

  String USER_SERVICES = "UserServices";

  String USER_SERVICE_OPERATION = "UserServiceOperation";

  // -----------------------------------------------------------------------
  // Mapping resources
  // -----------------------------------------------------------------------

  QName DB_DATABASE = QName.get("Database", Constants.MAPPING_NS);

  /**
   * Both database names carry the MAPPING_NS URI, so an element matches only in that namespace,
   * whatever prefix it is written with.
   */
  QName DB_JOIN_COLUMN = QName.get("JoinColumn", Constants.MAPPING_NS);

  // -----------------------------------------------------------------------
  // IFML resources
  // -----------------------------------------------------------------------

  String CONTEXT_PARAMETER = "ContextParameter";

  String LOCALE = "Locale";

  /**
   * SynthElementNames.WR_COLLECTOR_PARAMETER has this same string, "Parameter".
   */
  String PARAMETER = "Parameter";

  String PATTERN_CONFIGURATION = "PatternConfiguration";

  String ROLES = "Roles";

  String ROLE = "Role";

  /**
   * IFML View Containers: containers.
   */
  String ABSTRACT_PAGE = "AbstractPage";

  String AREA = "Area";

  String MASTER_CONTAINER = "MasterContainer";

  /**
   * The same local name as LAYOUT_PAGE, but as an unqualified string rather than a QName.
   */
  String PAGE = "Page";

  String SCREEN = "Screen";

  /**
   * IFML View Containers: extension of containers.
   */
  String SCREEN_SET = "ScreenSet";

  String TOOLBAR = "Toolbar";

  /**
   * The element name is "Alternative", not a form of the field name.
   */
  String XOR_PAGE = "Alternative";

  /**
   * IFML View Containers: bags.
   */
  String SERVICE_DATA_PROVIDERS_BAG = "ServiceDataProviders";

  String EVENTS_BAG = "Events";

  String OPERATIONS_BAG = "Operations";

  String PARAMETERS_BAG = "Parameters";

  String VIEW_COMPONENTS_BAG = "ViewComponents";

  /**
   * The element name is the short form "VRules".
   */
  String VALIDATION_RULES_BAG = "VRules";

  /**
   * IFML Flow: Elements
   */
  String MODULE = "Module";

  String INPUT_PORT = "InputPort";

  String OUTPUT_PORT = "OutputPort";

  /**
   * IFML Flow: Events
   */
  String ACTION = "Action";

  String ERROR_EVENT = "ErrorEvent";

  String SUCCESS_EVENT = "SuccessEvent";

  String ERROR_PORT_DEFINITION = "ErrorPortDefinition";

  String INPUT_PORT_DEFINITION = "InputPortDefinition";

  String OUTPUT_PORT_DEFINITION = "OutputPortDefinition";

  String PORT_DEFINITION_PARAMETER = "PortDefinitionParameter";

  String SUCCESS_PORT_DEFINITION = "SuccessPortDefinition";

  /**
   * IFML Flow: Navigation Events
   */
  String JUMP_EVENT = "JumpEvent";

  String JUMP_BACK_EVENT_PARAMETER = "JumpBackEventParameter";

  String LANDING_EVENT = "LandingEvent";

  String LANDING_EVENT_PARAMETER = "LandingEventParameter";

  String SET_CONTEXT_EVENT = "SetContextEvent";

  /**
   * IFML View Component Events: generic system events.
   */
  String GENERIC_SYSTEM_EVENT = "GenericSystemEvent";

  String BACK_EVENT = "BackEvent";

  String ON_LOAD_EVENT = "OnLoadEvent";

  String ON_SELECT_EVENT = "OnSelectEvent";

  String ON_SUBMIT_EVENT = "OnSubmitEvent";

  /**
   * IFML Flow: Connectors
   */
  String DATA_FLOW = "DataFlow";

  /**
   * The four connector names are exactly the element names that FlowType.forElementName accepts;
   * any other string makes it throw.
   */
  String ERROR_FLOW = "ErrorFlow";

  String NAVIGATION_FLOW = "NavigationFlow";

  String SUCCESS_FLOW = "SuccessFlow";

  /**
   * IFML Flow: Parameter Bindings
   */
  String PARAMETER_BINDING = "ParameterBinding";

  /**
   * IFML View Component Events: Get Context events.
   */
  String GET_CONTEXT = "GetContext";

  /**
   * IFML View Components
   */
  String HIERARCHY = "Hierarchy";

  String HIERARCHY_LEVEL = "HierarchyLevel";

  String INIT_JOB = "InitJob";

  String LIST = "List";

  /**
   * The element name carries a "Unit" suffix.
   */
  String PROCESS_DIAGRAM = "ProcessDiagramUnit";

  String QUERY = "Query";

  String SCROLLER = "Scroller";

  /**
   * IFML View Component Fields
   */
  String FIELD = "Field";

  String SELECTION_FIELD = "SelectionField";

  String MULTI_SELECTION_FIELD = "MultiSelectionField";

  /**
   * IFML View Component Field: Validation Rules.
   */
  String CHECKED_FIELD_ITEMS_VRULE = "CheckedFieldItemsValidationRule";

  String MANDATORY_VRULE = "MandatoryValidationRule";

  /**
   * IFML View Component Queries
   */
  String ACTIVATION_EXPRESSION = "ConditionExpression";

  String ATTRIBUTES_CONDITION = "AttributesCondition";

  String ATTRIBUTES_RESTRICTION_CONDITION = "AttributesRestrictionCondition";

  /**
   * Close to ACTIVATION_EXPRESSION, whose value is "ConditionExpression"; the two strings differ
   * only by "al".
   */
  String CONDITIONAL_EXPRESSION = "ConditionalExpression";

  String KEY_CONDITION = "KeyCondition";

  /**
   * The element name is "DataServiceRestriction", not plain "Restriction".
   */
  String RESTRICTION = "DataServiceRestriction";

  String ROLE_CONDITION = "AssociationRoleCondition";

  /**
   * Unlike ROLE_CONDITION, this value is prefixed with "User" and names an association role.
   */
  String ROLE_RESTRICTION_CONDITION = "UserAssociationRoleRestrictionCondition";

  /**
   * IFML View Component Map Parameters.
   */
  String VARIABLE = "Variable";

  String PROPERTY = "Property";

  /**
   * Propagation
   */
  String COMMENT = "Comment";

  String COMPONENT_COMPUTATION = "ComponentComputation";

  /**
   * These values say "Link" where the field names say flow: "CustomLinkPropagations" here,
   * "LinkSequence" and "VRValidationLink" below.
   */
  String CUSTOM_FLOW_PROPAGATIONS = "CustomLinkPropagations";

  String FLOW_SEQUENCE = "LinkSequence";

  String LINKED_RESOURCE = "LinkedResource";

  String SORT_ATTRIBUTE = "SortAttribute";

  String TEXT_VALUE = "TextValue";

  String VALIDATION_FLOW_CONF = "VRValidationLink";

  String TRIGGER = "Trigger";

  // -----------------------------------------------------------------------
  // Layout
  // -----------------------------------------------------------------------

  QName LAYOUT_PARAMETER = QName.get("LayoutParameter", Constants.LAYOUT_NS);

  QName LAYOUT_COMPONENT_CONFIGURATION = QName.get("ComponentConfiguration", Constants.LAYOUT_NS);

  /**
   * Page, MasterContainer, Screen and Toolbar are created without a namespace, so they match only
   * elements in no namespace, unlike the other layout names in LAYOUT_NS.
   */
  QName LAYOUT_PAGE = QName.get("Page");

  QName LAYOUT_MASTER_CONTAINER = QName.get("MasterContainer");

  QName LAYOUT_SCREEN = QName.get("Screen");

  QName LAYOUT_TOOLBAR = QName.get("Toolbar");

  QName LAYOUT_GRID = QName.get("Grid", Constants.LAYOUT_NS);

  QName LAYOUT_ROW = QName.get("Row", Constants.LAYOUT_NS);

  QName LAYOUT_CELL = QName.get("Cell", Constants.LAYOUT_NS);

  QName LAYOUT_CUSTOM_LOCATION = QName.get("CustomLocation", Constants.LAYOUT_NS);

  QName LAYOUT_SUB_PAGE = QName.get("SubPage", Constants.LAYOUT_NS);

  /**
   * Because it is in LAYOUT_NS, this QName differs from an element named plain "Module"; the same
   * holds for the layout Attribute and Field names.
   */
  QName LAYOUT_MODULE = QName.get("Module", Constants.LAYOUT_NS);

  QName LAYOUT_COMPONENT = QName.get("Component", Constants.LAYOUT_NS);

  QName LAYOUT_ATTRIBUTE = QName.get("Attribute", Constants.LAYOUT_NS);

  QName LAYOUT_FIELD = QName.get("Field", Constants.LAYOUT_NS);

  QName LAYOUT_EVENT = QName.get("Event", Constants.LAYOUT_NS);

  QName LAYOUT_FRAGMENT = QName.get("Fragment", Constants.LAYOUT_NS);

  // -----------------------------------------------------------------------
  // Schema info
  // -----------------------------------------------------------------------

  QName TEMP_DBMETADATA = QName.get("DBMetaData", Constants.TEMP_NS);

  /**
   * Every schema-info name shares TEMP_NS, so only elements in that namespace match.
   */
  QName TEMP_SCHEMA = QName.get("Schema", Constants.TEMP_NS);

  QName TEMP_TABLE = QName.get("Table", Constants.TEMP_NS);

  QName TEMP_COLUMN = QName.get("Column", Constants.TEMP_NS);

  QName TEMP_SEQUENCE = QName.get("Sequence", Constants.TEMP_NS);

}
