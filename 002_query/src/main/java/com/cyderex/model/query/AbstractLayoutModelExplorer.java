/*
 * Answers layout questions about a dom4j model tree and also rewrites layout elements in place.
 * Lookups for layout managers, layouts, conditions and style pages go through a LayoutFinder.
 * Results are memoised in three instance maps (layout ids per top panel, styles and conditions)
 * and in the inherited cache; discardCache empties the instance maps except for entries of the
 * preserved container elements. Groovy definition scripts looked up per view component type, with
 * a built-in fallback for layout events, supply available part ids, submit links, attribute items
 * and custom expansions. The expanders mark each layout interactor as expanded before working on
 * it, and fall back to default expanders that copy attributes and children from the model elements
 * the interactor references.
 */
package com.cyderex.model.query;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.dom4j.Elements2;
import com.cyderex.commons.dom4j.TokenList;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinImplied;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.ApplicationType;
import com.cyderex.model.Constants;
import com.cyderex.model.ElementNames;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.elements.AttributeElements;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.InteractionModelElements;
import com.cyderex.model.elements.LayoutAttributeElements;
import com.cyderex.model.elements.LayoutCellElements;
import com.cyderex.model.elements.LayoutComponentElements;
import com.cyderex.model.elements.LayoutCustomLocationElements;
import com.cyderex.model.elements.LayoutElements;
import com.cyderex.model.elements.LayoutEventElements;
import com.cyderex.model.elements.LayoutFieldElements;
import com.cyderex.model.elements.LayoutGridElements;
import com.cyderex.model.elements.LayoutInteractorElements;
import com.cyderex.model.elements.LayoutLocationElements;
import com.cyderex.model.elements.LayoutModuleElements;
import com.cyderex.model.elements.LayoutPanelElements;
import com.cyderex.model.elements.LayoutRowElements;
import com.cyderex.model.elements.LayoutSubPageElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.NavigationFlowElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.PrimaryViewElements;
import com.cyderex.model.elements.ViewComponentElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.layout.ConditionType;
import com.cyderex.model.layout.LayoutManagerType;
import com.cyderex.model.layout.LayoutType;
import com.cyderex.model.layout.StylePageType;
import com.cyderex.model.mobile.elements.ScreenSetElements;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.internal.ResultFunctions;
import com.cyderex.model.query.layout.ConditionInfo;
import com.cyderex.model.query.layout.LayoutFinder;
import com.cyderex.model.query.layout.LayoutInfo;
import com.cyderex.model.query.layout.LayoutManagerInfo;
import com.cyderex.model.query.layout.LocationInfo;
import com.cyderex.model.query.mixin.FalseValue;
import com.cyderex.model.query.mixin.IterableToCollection;
import com.cyderex.model.query.mixin.OptionalToNullable;
import com.cyderex.model.web.elements.AreaElements;

import groovy.lang.Closure;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public abstract class AbstractLayoutModelExplorer<X extends Explorer> extends
		AbstractSpecialExplorer<X> {

	/**
	 * Maps each top panel to the ids of every layout element under it; getLayoutId builds one
	 * panel's whole map at once, and discardCache empties this map entirely.
	 */
	private final Map<Element, Map<Element, String>> layoutIds = Maps
			.newHashMap();
	/**
	 * Memo of non-empty layout-namespace style values, keyed by the element that declares them;
	 * inherited styles are not stored for the child that inherits them.
	 */
	private Map<Element, String> styles = Maps.newHashMap();
	/**
	 * Memo for the two-argument getCondition, one cell per element and condition type;
	 * discardCache drops whole rows for elements whose name is not preserved.
	 */
	private final Table<Element, ConditionType, ConditionInfo> conditions = HashBasedTable.create();

	/**
	 * Does the actual searching for layouts, layout managers, conditions and style pages; it is
	 * built in the constructor from the shared context and the wrapped explorer.
	 */
	private final LayoutFinder finder;

	/**
	 * The default expanders copy data from referenced model elements and are the fallback when a
	 * view component type has no expand script.
	 */
	private final LayoutExpander defaultLayoutComponentExpander = new DefaultLayoutComponentExpander();
	private final LayoutExpander defaultLayoutAttributeExpander = new DefaultLayoutAttributeExpander();
	private final LayoutExpander defaultLayoutFieldExpander = new DefaultLayoutFieldExpander();
	private final LayoutExpander defaultLayoutEventExpander = new DefaultLayoutEventExpander();

	/**
	 * These initializers must stay below the default expanders: each standard expander's
	 * constructor reads the matching default expander field, which would still be null if it were
	 * declared later.
	 */
	private final LayoutExpander standardLayoutComponentExpander = new StandardLayoutComponentExpander();
	private final LayoutExpander standardLayoutAttributeExpander = new StandardLayoutAttributeExpander();
	private final LayoutExpander standardLayoutFieldExpander = new StandardLayoutFieldExpander();
	private final LayoutExpander standardLayoutEventExpander = new StandardLayoutEventExpander();

	/**
	 * Qualified element names whose cached styles, conditions and finder layouts survive
	 * discardCache.
	 */
	private static final Set<String> PRESERVED_ELEMENTS_ON_DISCARD;
	
	/**
	 * Event element names that never get a layout event; the set is also spliced into the text of
	 * the built-in LayoutEvents script.
	 */
	private static final Set<String> EVENTS_WITHOUT_LAYOUT;
	
	// SET PRESERVED ELEMENTS

	static {
		ImmutableSet.Builder<String> preservedBuilder = ImmutableSet.builder();
		preservedBuilder.add("WebProject");
		preservedBuilder.add("WebModel");
		preservedBuilder.add("SiteView");
		preservedBuilder.add("AppView");
		preservedBuilder.add("Area");
		preservedBuilder.add("ScreenSet");
		preservedBuilder.add("ModuleView");
		preservedBuilder.add("HybridModuleDefinition");
		preservedBuilder.add("ContentModuleDefinition");
		PRESERVED_ELEMENTS_ON_DISCARD = preservedBuilder.build();
		
		// This set must be filled before the static block that builds DEFAULT_DEF_SCRIPTS, because
		// that block joins these names into script text and static initializers run in textual
		// order.
		ImmutableSet.Builder<String> eventsBuilder = ImmutableSet.builder();
		eventsBuilder.add("OnLoadEvent");
		eventsBuilder.add("BackEvent");
		EVENTS_WITHOUT_LAYOUT = eventsBuilder.build(); 
	}

	/**
	 * The finder shares this explorer's context and the wrapped explorer, so finder lookups and
	 * the memo maps here read the same model.
	 */
	protected AbstractLayoutModelExplorer(X explorer) {
		super(explorer);
		finder = new LayoutFinder(context, explorer);
	}

	/**
	 * Hands out the live finder, so a caller's later lookups also see what discardCache discards
	 * in the finder.
	 */
	@Deprecated
	public LayoutFinder finder() {
		return finder;
	}

	public StylesExplorer styles() {
		return explorer.styles();
	}

	/**
	 * Called to invalidate memoised layout data: the finder's layout cache, all layout ids, and
	 * the styles and conditions of non-preserved elements. Entries are removed through their
	 * iterators so the maps can shrink while being walked. Results held in the inherited cache,
	 * such as per-panel layout inventories, submit event ids and definition scripts, are not
	 * touched here.
	 */
	public void discardCache() {
		finder.discardLayoutCache(PRESERVED_ELEMENTS_ON_DISCARD);
		layoutIds.clear();
		for (Iterator<Map.Entry<Element, String>> styleIter = styles.entrySet()
				.iterator(); styleIter.hasNext();) {
			Element element = styleIter.next().getKey();
			if (!PRESERVED_ELEMENTS_ON_DISCARD.contains(element
					.getQualifiedName()))
				styleIter.remove();
		}
		// Removing an entry through the rowMap iterator removes that element's whole row, covering
		// every condition type at once.
		for (Iterator<Map.Entry<Element, Map<ConditionType, ConditionInfo>>> conditionIter = conditions
				.rowMap().entrySet().iterator(); conditionIter.hasNext();) {
			Element element = conditionIter.next().getKey();
			if (!PRESERVED_ELEMENTS_ON_DISCARD.contains(element
					.getQualifiedName()))
				conditionIter.remove();
		}
	}

	/**
	 * Collects the panel's layout event ids, first from the eventOrder tokens and then from its
	 * boundary events, skipping events whose element name is in EVENTS_WITHOUT_LAYOUT. The linked
	 * set keeps first-seen order and drops repeats; for example, eventOrder "e1 e2" where e2 is an
	 * OnLoadEvent, plus boundary events e3 and e1, gives [e1, e3].
	 */
	public List<String> getAvailablePanelLayoutEventIds(Element panel) {
		PanelElements.checkArgument(panel);
		Set<String> ids = Sets.newLinkedHashSet();
		for (String eventId : Elements2.attributeTokens(panel, "eventOrder")) {
			Element event = explorer.getById(eventId);
			if (!EVENTS_WITHOUT_LAYOUT.contains(event.getName())) {
				ids.add(eventId);
			}
		}
		for (Element event : PanelElements.getBoundaryEvents(panel)) {
			if (!EVENTS_WITHOUT_LAYOUT.contains(event.getName())) {
				ids.add(MElements.getId(event));
			}
		}
		return Lists.newArrayList(ids);
	}

	/**
	 * These three read the view component type's LayoutAttributes, LayoutFields or LayoutEvents
	 * script and return an empty list when no script is found; of the three tags, only
	 * LayoutEvents has a built-in fallback script.
	 */
	@MixinMethod(documented = true)
	public List<String> getAvailableLayoutAttributeIds(Element viewComp) {
		return doGetAvailableLayoutComponentPartIds(viewComp,
				"LayoutAttributes");
	}

	@MixinMethod(documented = true)
	public List<String> getAvailableLayoutFieldIds(Element viewComp) {
		return doGetAvailableLayoutComponentPartIds(viewComp, "LayoutFields");
	}

	@MixinMethod(documented = true)
	public List<String> getAvailableLayoutEventIds(Element viewComp) {
		return doGetAvailableLayoutComponentPartIds(viewComp, "LayoutEvents");
	}

	private List<String> doGetAvailableLayoutComponentPartIds(Element viewComp,
			String scriptTagName) {
		return doRunDefinitionScript(viewComp, scriptTagName,
				ResultFunctions.LIST_OF_STRING, ImmutableList.<String> of());
	}

	/**
	 * Asks the SubmitLinkIds script for flow ids, keeps only those that resolve to a navigation
	 * flow, and returns each such flow's source event id. Ids that do not resolve and flows of
	 * other kinds are skipped silently. The result is kept in the inherited cache for the view
	 * component, which discardCache does not clear.
	 */
	@MixinMethod(documented = true)
	public List<String> getSubmitLayoutEventIds(Element viewComp) {
		ViewComponentElements.checkArgument(viewComp);
		return cache.get(viewComp, new Cache.Initializer1<Element, List<String>>() {

			@Override
			public List<String> init(Element viewComp) {
				@SuppressWarnings("unchecked")
				List<String> flowIds = doRunDefinitionScript(viewComp,
						"SubmitLinkIds", ResultFunctions.LIST_OF_STRING,
						ImmutableList.<String> of());
				ImmutableList.Builder<String> result = ImmutableList.builder();
				for (String flowId : flowIds) {
					Element navFlow = explorer.getByIdOptional(flowId)
							.orNull();
					if (navFlow != null && NavigationFlowElements.is(navFlow)) {
						Element event = FlowElements.getSource(navFlow);
						result.add(event.attributeValue("id"));
					}
				}
				return result.build();
			}
		});
	}

	/**
	 * The layout manager type is resolved first, and the manager is then looked up for that type.
	 */
	@MixinMethod
	public LayoutManagerInfo getLayoutManager(Element element) {
		MElements.checkArgument(element);
		LayoutManagerType type = finder.findLayoutManagerType(element);
		return finder.findLayoutManager(element, type);
	}

	/**
	 * Stores the lowercased enum constant name in the layout-namespace layoutManager attribute,
	 * replacing any earlier value.
	 */
	public void setLayoutManagerType(Element element,
			LayoutManagerType layoutManagerType) {
		MElements.checkArgument(element);
		setDOMLayoutAttributeValue(element, "layoutManager",
				layoutManagerType.name().toLowerCase());
	}

	/**
	 * Replaces only the parameters of this manager's parameter type: matching parameters are
	 * removed through the iterator of the list LayoutElements.getLayoutParameters returns, then
	 * one LAYOUT_PARAMETER child is appended per map entry, carrying name, value and type.
	 * Parameters of other types stay. An empty map just removes the matching ones.
	 */
	public void setLayoutManagerParameters(Element element,
			LayoutManagerType layoutManagerType,
			Map<String, String> layoutManagerParams) {
		MElements.checkArgument(element);
		String paramType = layoutManagerType.getParamType();
		for (Iterator<Element> iter = LayoutElements.getLayoutParameters(
				element).iterator(); iter.hasNext();) {
			Element param = iter.next();
			String type = param.attributeValue("type", "");
			if (type.equals(paramType))
				iter.remove();
		}
		for (Map.Entry<String, String> param : layoutManagerParams.entrySet()) {
			Element parameterElement = element
					.addElement(ElementNames.LAYOUT_PARAMETER);
			parameterElement.addAttribute("name", param.getKey());
			parameterElement.addAttribute("value", param.getValue());
			parameterElement.addAttribute("type", paramType);
		}
	}

	/**
	 * Walks up the parent chain by recursion until an element declares a non-empty
	 * layout-namespace style; a web project with no style of its own yields the styling profile's
	 * default style, which is not memoised. Only the declaring element is put in the styles map,
	 * so a deep child repeats the walk, but every step above the declarer is answered from the
	 * map.
	 */
	@MixinMethod(documented = true)
	public String getStyle(Element element) {
		MElements.checkArgument(element);
		String style = styles.get(element);
		if (style != null) {
			return style;
		}
		// getDOMLayoutAttributeValue returns "" for a missing attribute, so the equals test below
		// never sees null.
		style = getDOMLayoutAttributeValue(element, "style");
		if (!style.equals("")) {
			styles.put(element, style);
			return style;
		}
		if (WebProjectElements.is(element)) {
			return context.getStylingProfile().getDefaultStyle();
		} else {
			return getStyle(element.getParent());
		}
	}

	/**
	 * Page-level types go to the non-component search, COMPONENT also requires the element to be a
	 * layout component, and ATTRIBUTE, FIELD and EVENT go to the component-part search.
	 */
	@MixinMethod(documented = true)
	public LayoutInfo getLayout(Element element, LayoutType layoutType) {
		MElements.checkArgument(element);
		switch (layoutType) {
		case PAGE:
		case SCREEN:
		case GRID:
		case CELL:
		case FRAME:
			return finder.findNonComponentLayout(element, layoutType);
		case COMPONENT:
			LayoutComponentElements.checkArgument(element);
			return finder.findComponentLayout(element);
		case ATTRIBUTE:
		case FIELD:
		case EVENT:
			return finder.findComponentPartLayout(element, layoutType);
		default:
			throw new AssertionError("Unexpected layout type");
		}
	}

	/**
	 * Looks a layout up for a given component type from an ancestor element rather than from a
	 * layout component. Page-level types other than FRAME are rejected, and the element must be
	 * one of the listed ancestor kinds; FRAME, COMPONENT and the part types then go to three
	 * different finder methods.
	 */
	public LayoutInfo getLayout(Element element, LayoutType layoutType,
			String componentType) {
		MElements.checkArgument(element);
		Preconditions.checkNotNull(componentType);
		switch (layoutType) {
		case PAGE:
		case SCREEN:
		case GRID:
		case CELL:
			throw new IllegalArgumentException(
					String
							.format(
									"Layout type %s cannot depend on component types",
									layoutType));
		case FRAME:
		case COMPONENT:
		case ATTRIBUTE:
		case FIELD:
		case EVENT:
			// FRAME is accepted here with a component type, unlike the other page-level types.
			Preconditions
					.checkArgument(
							(InteractionModelElements.is(element))
									|| (PrimaryViewElements.is(element))
									|| (AreaElements.is(element))
									|| (ScreenSetElements.is(element))
									|| (PanelElements.is(element))
									|| (LayoutGridElements.is(element))
									|| (LayoutLocationElements.is(element)),
							"Element is not a layout component ancestor - %s",
							element);
			if (layoutType == LayoutType.FRAME) {
				return finder.findComponentFrameLayout(element, componentType);
			} else if (layoutType != LayoutType.COMPONENT) {
				return finder.findComponentPartLayout(element, componentType, layoutType);
			}
			return finder.findComponentLayout(element, componentType);
		default:
			throw new AssertionError("Unexpected layout type");
		}
	}

	/**
	 * Both overloads resolve the LayoutInfo first and let doGetLayoutFile turn its path into a
	 * file.
	 */
	public File getLayoutFile(Element element, LayoutType layoutType) {
		LayoutInfo info = getLayout(element, layoutType);
		return doGetLayoutFile(info);
	}

	public File getLayoutFile(Element element, LayoutType layoutType,
			String componentType) {
		LayoutInfo info = getLayout(element, layoutType, componentType);
		return doGetLayoutFile(info);
	}

	/**
	 * Only a component layout names its component type to the styles explorer.
	 */
	private File doGetLayoutFile(LayoutInfo info) {
		if (info.getType() == LayoutType.COMPONENT) {
			return styles().getLayoutFile(info.getPath(), info.getType(),
					info.getComponentType());
		}
		return styles().getLayoutFile(info.getPath(), info.getType());
	}

	/**
	 * Picks the page-level layout for the project: PAGE for web projects and SCREEN for mobile
	 * ones; any other application type raises AssertionError. The custom locations are then read
	 * from that layout's file.
	 */
	public List<LocationInfo> getCustomLocations(Element element) {
		ApplicationType appType = explorer.getProjectType()
				.getApplicationType();
		LayoutType layoutType;
		switch (appType) {
		case WEB:
			layoutType = LayoutType.PAGE;
			break;
		case MOBILE:
			layoutType = LayoutType.SCREEN;
			break;
		default:
			throw new AssertionError("Unsupported application type " + appType); //$NON-NLS-1$
		}
		// The assert is only evaluated when assertions are enabled; it checks that the chosen
		// layout type fits the application type.
		assert layoutType.isSupported(appType) : "Layout type " + layoutType //$NON-NLS-1$
				+ " does not support application type " + appType;
		File layoutFile = getLayoutFile(element, layoutType);
		return styles().getCustomLocations(layoutFile);
	}

	/**
	 * Memoised per element and condition type in the conditions table; the three-argument overload
	 * below asks the finder every time.
	 */
	public ConditionInfo getCondition(Element element, ConditionType conditionType) {
		MElements.checkArgument(element);
		Preconditions.checkNotNull(conditionType);
		if (conditions.contains(element, conditionType))
			return conditions.get(element, conditionType);
		ConditionInfo condition = finder.findCondition(element, conditionType);
		conditions.put(element, conditionType, condition);
		return condition;
	}

	public ConditionInfo getCondition(Element element, LayoutType layoutType,
			ConditionType conditionType) {
		MElements.checkArgument(element);
		Preconditions.checkNotNull(layoutType);
		Preconditions.checkNotNull(conditionType);
		return finder.findCondition(element, layoutType, conditionType);
	}

	/**
	 * Finds the style page and throws when none exists. If the path holds the default style's name
	 * as a segment after its first character, the leading segment is cut off. For example, with
	 * default style "base", "styles/base/page.jsp" has "/base/" at index 6 and becomes
	 * "base/page.jsp"; a path starting "/base/" sits at index 0 and stays unchanged.
	 */
	@MixinMethod(documented = true)
	public String getStylePage(Element element, StylePageType stylePageType) {
		MElements.checkArgument(element);
		String stylePage = finder.findStylePage(element, stylePageType);
		String defaultStyle = context.getStylingProfile().getDefaultStyle();
		if (stylePage == null) {
			throw new RuntimeException("No default " + stylePageType
					+ " page available");
		}
		if (stylePage.indexOf("/" + defaultStyle + "/") > 0) {
			stylePage = StringUtils.substringAfter(stylePage, "/");
		}
		return stylePage;
	}

	public File getStylePageFile(Element element, StylePageType stylePageType) {
		String path = getStylePage(element, stylePageType);
		return styles().getStylePageFile(path, stylePageType);
	}

	/**
	 * Each of these accessors reads one field of the same cached inventory of the element's top
	 * panel; an element that no layout element refers to gets empty lists.
	 */
	public List<Element> getLayoutComponents(Element element) {
		return doGetLayoutElementsInPanel(element).components;
	}

	public List<Element> getLayoutFields(Element element) {
		return doGetLayoutElementsInPanel(element).fields;
	}

	public List<Element> getLayoutFieldsPlaced(Element element) {
		return doGetLayoutElementsInPanel(element).fieldsPlaced;
	}

	public List<Element> getLayoutAttributes(Element element) {
		return doGetLayoutElementsInPanel(element).attributes;
	}

	public List<Element> getLayoutAttributesPlaced(Element element) {
		return doGetLayoutElementsInPanel(element).attributesPlaced;
	}

	public List<Element> getLayoutEvents(Element element) {
		return doGetLayoutElementsInPanel(element).events;
	}

	public List<Element> getLayoutEventsPlaced(Element element) {
		return doGetLayoutElementsInPanel(element).eventsPlaced;
	}

	public List<Element> getLayoutSubPages(Element element) {
		return doGetLayoutElementsInPanel(element).subPages;
	}

	public List<Element> getLayoutModules(Element element) {
		return doGetLayoutElementsInPanel(element).modules;
	}

	/**
	 * Concatenates the six lists as a lazy view; the identity check against EMPTY skips building a
	 * view over nothing.
	 */
	@MixinMethod
	public @MixinConverter(IterableToCollection.class)
	Iterable<Element> getLayoutElements(Element element) {
		LayoutElementsInfo info = doGetLayoutElementsInPanel(element);
		if (info != LayoutElementsInfo.EMPTY) {
			return Iterables.concat(info.components,
					info.attributes, info.fields, info.events, info.subPages,
					info.modules);
		}
		return ImmutableList.of();
	}

	/**
	 * Same as getLayoutElements, but attributes, fields and events are the ones placed inside the
	 * element's layout component rather than the ones referring to it.
	 */
	public Iterable<Element> getLayoutElementsPlaced(Element element) {
		LayoutElementsInfo info = doGetLayoutElementsInPanel(element);
		if (info != LayoutElementsInfo.EMPTY) {
			return Iterables.concat(info.components,
					info.attributesPlaced, info.fieldsPlaced,
					info.eventsPlaced, info.subPages, info.modules);
		}
		return ImmutableList.of();
	}

	/**
	 * Climbs from the closest layout interactor to ever higher ones until one names a view
	 * component, and returns absent once no interactor is left. getSubPage and getModule below use
	 * the same climb for pages and modules.
	 */
	@MixinMethod(documented = true)
	public @MixinConverter(OptionalToNullable.class)
	Optional<Element> getViewComponent(Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		Element layoutInteractor = LayoutElements.getClosestLayoutInteractor(
				layoutElement).orNull();
		while (layoutInteractor != null) {
			Optional<Element> viewComp = LayoutInteractorElements
					.getViewComponent(layoutInteractor);
			if (viewComp.isPresent()) {
				return viewComp;
			}
			layoutInteractor = LayoutElements.getClosestLayoutInteractor(
					layoutInteractor.getParent()).orNull();
		}
		return Optional.absent();
	}

	public Optional<Element> getSubPage(Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		Element layoutInteractor = LayoutElements.getClosestLayoutInteractor(
				layoutElement).orNull();
		while (layoutInteractor != null) {
			Optional<Element> page = LayoutInteractorElements
					.getPage(layoutInteractor);
			if (page.isPresent()) {
				return page;
			}
			layoutInteractor = LayoutElements.getClosestLayoutInteractor(
					layoutInteractor.getParent()).orNull();
		}
		return Optional.absent();
	}

	public Optional<Element> getModule(Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		Element layoutInteractor = LayoutElements.getClosestLayoutInteractor(
				layoutElement).orNull();
		while (layoutInteractor != null) {
			Optional<Element> module = LayoutInteractorElements
					.getModule(layoutInteractor);
			if (module.isPresent()) {
				return module;
			}
			layoutInteractor = LayoutElements.getClosestLayoutInteractor(
					layoutInteractor.getParent()).orNull();
		}
		return Optional.absent();
	}

	/**
	 * Unlike the three methods above, this looks only at the closest layout interactor and does
	 * not climb further.
	 */
	@MixinMethod(documented = true)
	public @MixinConverter(OptionalToNullable.class)
	Optional<Element> getInteractionElement(Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		Optional<Element> layoutInteractor = LayoutElements
				.getClosestLayoutInteractor(layoutElement);
		if (layoutInteractor.isPresent()) {
			return LayoutInteractorElements.getInteractionElement(layoutInteractor.get());
		}
		return Optional.absent();
	}

	/**
	 * Every inventory is keyed by the element's own id; the element must lie inside a top panel,
	 * otherwise IllegalArgumentException is thrown.
	 */
	private LayoutElementsInfo doGetLayoutElementsInPanel(Element element) {
		String id = MElements.getId(element);
		Optional<Element> topPanel = MElements.getClosestTopPanel(element);
		Preconditions.checkArgument(topPanel.isPresent(),
				"Element is not part of a panel - %s", element);
		return doGetLayoutElements(topPanel.get(), id);
	}

	/**
	 * Builds, once per top panel and kept in the inherited cache, a map from referenced id to an
	 * immutable LayoutElementsInfo, and answers a single id from it. Layout attributes, fields and
	 * events are filed twice: under the interaction element they refer to, and, in the placed
	 * lists, under the componentId of the layout component that holds them.
	 */
	private LayoutElementsInfo doGetLayoutElements(Element topPanel,
			final String ref) {
		assert topPanel != null;
		assert ref != null;
		Map<String, LayoutElementsInfo> map = cache
				.get(topPanel,
						new Cache.Initializer1<Element, Map<String, LayoutElementsInfo>>() {

							@Override
							public Map<String, LayoutElementsInfo> init(
									Element topPanel) {
								Map<String, LayoutElementsInfo.Builder> builders = Maps
										.newHashMap();
								findLayoutElements(topPanel, builders);
								ImmutableMap.Builder<String, LayoutElementsInfo> result = ImmutableMap
										.builder();
								for (Map.Entry<String, LayoutElementsInfo.Builder> entry : builders
										.entrySet()) {
									result.put(entry.getKey(), entry.getValue()
											.build());
								}
								return result.build();
							}

							private void findLayoutElements(
									Element topPanel,
									Map<String, LayoutElementsInfo.Builder> infos) {
								// One XPath scan takes every descendant of each layout grid and
								// custom location in the panel.
								for (Element layoutElement : Elements
										.selectElements(
												topPanel,
												"("
														+ ElementNames.LAYOUT_GRID
																.getQualifiedName()
														+ "|"
														+ ElementNames.LAYOUT_CUSTOM_LOCATION
																.getQualifiedName()
														+ ")//*")) {
									// Rows, cells and any other non-interactor elements are only
									// containers and are not filed.
									if (!LayoutInteractorElements.is(layoutElement)) {
										continue;
									}
									if (LayoutComponentElements.is(layoutElement)) {
										String viewCompId = layoutElement
												.attributeValue("componentId");
										getInfo(infos, viewCompId).components
												.add(layoutElement);
										continue;
									}
									if (LayoutAttributeElements.is(layoutElement)) {
										String viewCompId = layoutElement
												.attributeValue("componentId");
										// A part without componentId is not placed in any
										// component, so it is filed only under its interaction
										// element.
										if (!Strings.isNullOrEmpty(viewCompId)) {
											getInfo(infos, viewCompId).attributesPlaced
													.add(layoutElement);
										}
										String ref = LayoutAttributeElements
												.getInteractionElementRef(layoutElement);
										getInfo(infos, ref).attributes
												.add(layoutElement);
										continue;
									}
									if (LayoutFieldElements.is(layoutElement)) {
										String viewCompId = layoutElement
												.attributeValue("componentId");
										if (!Strings.isNullOrEmpty(viewCompId)) {
											getInfo(infos, viewCompId).fieldsPlaced
													.add(layoutElement);
										}
										String ref = LayoutFieldElements
												.getInteractionElementRef(layoutElement);
										getInfo(infos, ref).fields
												.add(layoutElement);
										continue;
									}
									if (LayoutEventElements.is(layoutElement)) {
										String viewCompId = layoutElement
												.attributeValue("componentId");
										if (!Strings.isNullOrEmpty(viewCompId)) {
											getInfo(infos, viewCompId).eventsPlaced
													.add(layoutElement);
										}
										String ref = LayoutEventElements
												.getInteractionElementRef(layoutElement);
										getInfo(infos, ref).events
												.add(layoutElement);
										continue;
									}
									if (LayoutSubPageElements.is(layoutElement)) {
										String pageId = layoutElement
												.attributeValue("pageId");
										getInfo(infos, pageId).subPages
												.add(layoutElement);
										continue;
									}
									if (LayoutModuleElements.is(layoutElement)) {
										String moduleId = layoutElement
												.attributeValue("moduleId");
										getInfo(infos, moduleId).modules
												.add(layoutElement);
										continue;
									}
								}
							}

							// Creates the builder for a reference the first time that reference is
							// seen, so later elements with the same reference share it.
							private LayoutElementsInfo.Builder getInfo(
									Map<String, LayoutElementsInfo.Builder> infos,
									String ref) {
								LayoutElementsInfo.Builder info = infos.get(ref);
								if (info == null) {
									info = new LayoutElementsInfo.Builder();
									infos.put(ref, info);
								}
								return info;
							}
						});
		// Ids that no layout element referenced get the shared EMPTY instance, which
		// getLayoutElements recognises by identity.
		LayoutElementsInfo info = map.get(ref);
		return info != null ? info : LayoutElementsInfo.EMPTY;
	}

	/**
	 * Only a layout location yields candidates: the LAYOUT_COMPONENT elements
	 * Elements.elementIterable returns for it. Each candidate's view component type is compared
	 * with the requested one, and any other kind of element gives an empty list. The filter calls
	 * get(), so every candidate must have a view component.
	 */
	@MixinMethod(documented = true)
	public List<Element> getLayoutComponentsByType(Element layoutElement,
			final String componentType) {

		LayoutElements.is(layoutElement);
		final Iterable<Element> candidateComponents;
		if (LayoutLocationElements.is(layoutElement)) {
			candidateComponents = Elements.elementIterable(layoutElement,
					ElementNames.LAYOUT_COMPONENT);
		} else {
			candidateComponents = ImmutableList.<Element> of();
		}

		return Lists.newArrayList(Iterables.filter(candidateComponents,
				new Predicate<Element>() {
					@Override
					public boolean apply(Element candidateComponent) {
						Element viewComp = LayoutComponentElements
								.getViewComponent(candidateComponent).get();
						return componentType.equals(ViewComponentElements
								.getType(viewComp));
					}
				}));
	}

	/**
	 * Lists the layout events that submit the field's view component. The cache key is the flag
	 * together with the closest layout component, or the view component when the field sits in
	 * none. The events are collected first and then sorted by the order the flag selects.
	 * getViewComponent(...).get() requires that the field resolve to a view component.
	 */
	@SuppressWarnings("unchecked")
	@MixinMethod(documented = true)
	public List<Element> getSubmitLayoutEvents(Element layoutField,
			@MixinImplied(FalseValue.class) final boolean useInteractionEventOrder) {
		LayoutFieldElements.checkArgument(layoutField);
		final Optional<Element> layoutComp = LayoutFieldElements
				.getClosestLayoutComponent(layoutField);
		final Element viewComp = getViewComponent(layoutField).get();
		final Element keyComp = layoutComp.isPresent() ? layoutComp.get()
				: viewComp;
		return cache
				.get(useInteractionEventOrder, keyComp,
						new Cache.Initializer2<Boolean, Element, List<Element>>() {

							@Override
							public List<Element> init(
									Boolean useModelEventOrder,
									Element keyComp) {
								Set<Element> unsortedEvents = Sets
										.newLinkedHashSet();
								findSubmitEvents(layoutComp, viewComp,
										unsortedEvents);

								Iterable<String> order = computeEventOrder(
										layoutComp, viewComp,
										useModelEventOrder);

								ImmutableList.Builder<Element> result = ImmutableList
										.builder();
								collectSortedSubmitEvents(unsortedEvents,
										order, result);
								return result.build();
							}

							// Each submit event id is removed from validIds when it matches, so
							// only the first layout event per id is kept. Layout events inside the
							// layout component are searched first, and the view component's placed
							// layout events fill in ids still missing. For example, with ids {a,
							// b}, a component holding two layout events for a and none for b
							// yields the first a, plus a placed b if one exists.
							private void findSubmitEvents(
									Optional<Element> layoutComp,
									Element viewComp,
									Collection<Element> submitEvents) {
								Set<String> validIds = Sets
										.newHashSet(getSubmitLayoutEventIds(viewComp));
								if (layoutComp.isPresent()) {
									for (Element layoutEvent : Elements
											.selectElements(
													layoutComp.get(),
													".//"
															+ ElementNames.LAYOUT_EVENT
																	.getQualifiedName())) {
										if (validIds.remove(layoutEvent
												.attributeValue("event"))) {
											submitEvents.add(layoutEvent);
										}
									}
								}
								if (!validIds.isEmpty()) {
									for (Element layoutEvent : getLayoutEventsPlaced(viewComp)) {
										if (validIds.remove(layoutEvent
												.attributeValue("event"))) {
											submitEvents.add(layoutEvent);
										}
									}
								}
							}

							// Returns the view component's eventOrder tokens when the flag is set,
							// the layout component's manualEventOrder when it is not and a
							// component exists, and null otherwise.
							private @Nullable
							Iterable<String> computeEventOrder(
									Optional<Element> layoutComp,
									Element viewComp, boolean useModelEventOrder) {
								Iterable<String> order = null;
								if (useModelEventOrder) {
									order = Elements2.attributeTokens(viewComp,
											"eventOrder");
								} else if (layoutComp.isPresent()) {
									order = Elements2.attributeTokens(
											layoutComp.get(),
											"manualEventOrder");
								}
								return order;
							}

							// Without an order, discovery order is kept. With one, events are
							// emitted in token order and events not named in it are dropped: found
							// {a, b} and order "b c a" give [b, a]. Event ids are unique here
							// because findSubmitEvents keeps one event per id.
							private void collectSortedSubmitEvents(
									Collection<Element> submitEvents,
									@Nullable Iterable<String> order,
									ImmutableList.Builder<Element> sortedSubmitEvents) {
								if (order == null) {
									sortedSubmitEvents.addAll(submitEvents);
								} else {
									Map<String, Element> layoutEventsById = Maps
											.newHashMap();
									for (Element layoutEvent : submitEvents) {
										layoutEventsById
												.put(layoutEvent
														.attributeValue("event"),
														layoutEvent);
									}
									for (String id : order) {
										Element layoutEvent = layoutEventsById.get(id);
										if (layoutEvent != null) {
											sortedSubmitEvents.add(layoutEvent);
										}
									}
								}
							}
						});
	}

	/**
	 * The four expand entry points check the element kind and delegate to the standard expander,
	 * which may run a type-specific script.
	 */
	@MixinMethod(documented = true)
	public Element expandLayoutComponent(Element layoutComp) {
		LayoutComponentElements.checkArgument(layoutComp);
		return standardLayoutComponentExpander.expand(layoutComp);
	}

	@MixinMethod(documented = true)
	public Element expandLayoutAttribute(Element layoutAttr) {
		LayoutAttributeElements.checkArgument(layoutAttr);
		return standardLayoutAttributeExpander.expand(layoutAttr);
	}

	@MixinMethod(documented = true)
	public Element expandLayoutField(Element layoutField) {
		LayoutFieldElements.checkArgument(layoutField);
		return standardLayoutFieldExpander.expand(layoutField);
	}

	@MixinMethod(documented = true)
	public Element expandLayoutEvent(Element layoutEvent) {
		LayoutEventElements.checkArgument(layoutEvent);
		return standardLayoutEventExpander.expand(layoutEvent);
	}

	/**
	 * Handles attribute expressions that contain an aggregate call or a role path, and does
	 * nothing for a plain attribute id. For "sum(r1.r2.a1)" it writes aggregateOp "sum", roleChain
	 * "r1.r2" and the type of attribute a1. Any op starting with "count" sets INTEGER, "avg" over
	 * an INTEGER attribute sets FLOAT, and a BLOB attribute also gets its contentType. Finally the
	 * attribute and name values are replaced with the domain model's id and label for the whole
	 * original expression.
	 */
	private void expandImportedAttribute(Element layoutAttr) {
		assert LayoutAttributeElements.is(layoutAttr);
		String attrExpr = layoutAttr.attributeValue("attribute", "");
		if (!StringUtils.containsAny(attrExpr, "(.")) {
			return;
		}

		String aggregateOp = null;
		String attribute = attrExpr;
		boolean avg = false;
		boolean count = false;

		if (StringUtils.containsAny(attrExpr, "(")) {
			aggregateOp = StringUtils.substringBefore(attrExpr, "(");
			layoutAttr.addAttribute("aggregateOp", aggregateOp);
			if (aggregateOp.startsWith("count")) {
				count = true;
			} else if (aggregateOp.equals("avg")) {
				avg = true;
			}
			attribute = StringUtils.substringBetween(attribute, "(", ")");
		}

		if (attribute.indexOf(".") != -1) {
			String roleChain = StringUtils.substringBeforeLast(attribute, ".");
			layoutAttr.addAttribute("roleChain", roleChain);
			attribute = StringUtils.substringAfterLast(attribute, ".");
		}

		Element attributeElem = explorer.getById(attribute);
		DataType attributeType = AttributeElements.getType(attributeElem);
		if (avg && (attributeType == DataType.INTEGER)) {
			layoutAttr.addAttribute("type", DataType.FLOAT.getAttributeValue());
		} else if (count) {
			layoutAttr.addAttribute("type", DataType.INTEGER
					.getAttributeValue());
		} else {
			layoutAttr.addAttribute("type", attributeType.getAttributeValue());
			if (attributeType == DataType.BLOB) {
				Attribute contentType = attributeElem.attribute("contentType");
				if (contentType != null) {
					layoutAttr.addAttribute("contentType", contentType
							.getValue());
				}
			}
		}

		layoutAttr.addAttribute("attribute", explorer.domainModel()
				.getAttributeExpressionId(attrExpr));
		layoutAttr.addAttribute("name", explorer.domainModel()
				.getAttributeExpressionLabel(attrExpr));
	}

	/**
	 * A layout component is swapped for its view component, so the part-id queries accept either;
	 * the script sees that view component as the variable "component".
	 */
	private <T> T doRunDefinitionScript(Element component,
			String scriptTagName, Function<Object, T> resultProcessor,
			@Nullable T defaultResult) {
		Preconditions.checkNotNull(component);
		if (LayoutComponentElements.is(component)) {
			component = LayoutComponentElements.getViewComponent(component)
					.get();
		}
		return doRunDefinitionScript(component, scriptTagName, "component",
				component, resultProcessor, defaultResult);
	}

	/**
	 * When no script exists, a non-null default is returned, and a null default makes the script
	 * mandatory, so RuntimeException is thrown. Any failure while running the script is wrapped
	 * with the component type, the script tag and the variable value.
	 */
	private <T> T doRunDefinitionScript(Element viewComp,
			String scriptTagName, String variableName, Element variableValue,
			Function<Object, T> resultProcessor, @Nullable T defaultResult) {
		String viewComponentType = ViewComponentElements.getType(viewComp);
		Optional<String> scriptText = doGetDefinitionScript(viewComponentType,
				scriptTagName);
		if (!scriptText.isPresent()) {
			if (defaultResult != null) {
				return defaultResult;
			}
			throw new RuntimeException(String.format(
					"Missing required %s on %s definition", scriptTagName,
					viewComponentType));
		}
		Map<String, ?> vars = ImmutableMap.of(variableName, variableValue);
		try {
			return doInvokeDefinitionScript(scriptText.get(), vars,
					resultProcessor);
		} catch (Exception e) {
			throw new RuntimeException(String.format(
							"Error running %s %s script - %s", viewComponentType,
							scriptTagName, variableValue), e);
		}
	}

	/**
	 * Memoised per view component type and tag in the inherited cache. The script is the text of
	 * the matching child of the type's definition; missing or empty text falls back to
	 * DEFAULT_DEF_SCRIPTS, and if that is also missing or empty, absent is returned.
	 */
	private Optional<String> doGetDefinitionScript(String viewComponentType,
			String scriptTagName) {
		return cache
				.get(viewComponentType, scriptTagName,
						new Cache.Initializer2<String, String, Optional<String>>() {
							@Override
							public Optional<String> init(
									String viewComponentType,
									String scriptTagName) {
								Element def = explorer.viewComponentTypes()
										.getDefinition(viewComponentType);
								Element scriptElem = def
										.element(scriptTagName);
								String scriptText = scriptElem != null ? scriptElem
										.getText()
										: null;
								if (Strings.isNullOrEmpty(scriptText)) {
									scriptText = DEFAULT_DEF_SCRIPTS
											.get(scriptTagName);
								}
								return Optional.fromNullable(Strings
										.emptyToNull(scriptText));
							}
						});
	}

	/**
	 * Evaluation failures are rethrown unchanged when unchecked and wrapped when checked, while
	 * failures turning the result into T are wrapped with the result in the message.
	 */
	private <T> T doInvokeDefinitionScript(String scriptText,
			Map<String, ?> vars, Function<Object, T> resultProcessor) {
		Object result;
		try {
			result = explorer.evaluateScript(scriptText, vars);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
		try {
			return resultProcessor.apply(result);
		} catch (Exception e) {
			throw new RuntimeException(String.format(
					"Error processing result: %s", result), e);
		}
	}

	/**
	 * Builds ids for a whole top panel on the first request, then looks the element up; an element
	 * the build skipped raises IllegalArgumentException. get() requires the element to lie inside
	 * a top panel.
	 */
	@MixinMethod(documented = true)
	public String getLayoutId(Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		Element topPanel = MElements.getClosestTopPanel(layoutElement).get();
		Map<Element, String> panelLayoutIds = layoutIds
				.get(topPanel);
		if (panelLayoutIds == null) {
			ImmutableMap.Builder<Element, String> b = ImmutableMap.<Element, String> builder();
			initLayoutIds(topPanel, topPanel.attributeValue("id"),
					HashMultiset.<String>create(), b);
			layoutIds.put(topPanel, panelLayoutIds = b.build());
		}
		String result = panelLayoutIds.get(layoutElement);
		Preconditions.checkArgument(result != null,
				"Element has no layout id - %s", layoutElement);
		return result;
	}

	/**
	 * Depth-first in document order, starting at the top panel; an element LayoutElements does not
	 * recognise ends the descent, so nothing under it gets an id. Panels keep their own id, other
	 * elements get a base plus a counter shared by the whole panel. For panel "p1", the first grid
	 * is "p1_grid_0" and the second "p1_grid_1", and two layout fields for field "f" become "f_0"
	 * and "f_1". Inserting an element earlier in a panel therefore renumbers later elements with
	 * the same base.
	 */
	private void initLayoutIds(Element element, String panelId,
			Multiset<String> baseIds,
			ImmutableMap.Builder<Element, String> panelLayoutIds) {
		if (!LayoutElements.is(element)) {
			return;
		}
		String id = null;
		if (LayoutPanelElements.is(element)) {
			id = element.attributeValue("id");
		} else {
			String baseId = null;
			if (LayoutGridElements.is(element)) {
				baseId = panelId + "_grid";
			} else if (LayoutCustomLocationElements.is(element)) {
				baseId = panelId + "_customlocation";
			} else if (LayoutRowElements.is(element)) {
				baseId = panelId + "_row";
			} else if (LayoutCellElements.is(element)) {
				baseId = panelId + "_cell";
			} else if (LayoutComponentElements.is(element)) {
				baseId = element.attributeValue("componentId");
			} else if (LayoutFieldElements.is(element)) {
				baseId = element.attributeValue("field");
			} else if (LayoutEventElements.is(element)) {
				String eventRef = element.attributeValue("event");
				// A layout event without an event reference still gets an id, built from the panel
				// id.
				if (eventRef != null) {
					baseId = eventRef;
				} else {
					baseId = panelId + "_event";
				}
			} else if (LayoutAttributeElements.is(element)) {
				baseId = element.attributeValue("attribute");
			} else if (LayoutSubPageElements.is(element)) {
				baseId = element.attributeValue("pageId");
			} else if (LayoutModuleElements.is(element)) {
				baseId = element.attributeValue("moduleId");
			}
			// An element whose base attribute is missing gets no id, but its children are still
			// visited.
			if (baseId != null) {
				// Multiset.add returns the count from before adding, so numbering starts at 0.
				id = baseId + "_" + baseIds.add(baseId, 1);
			}
		}
		if (id != null) {
			panelLayoutIds.put(element, id);
		}
		for (Element subElement : Elements.elementIterable(element)) {
			initLayoutIds(subElement, panelId, baseIds, panelLayoutIds);
		}
	}

	/**
	 * Uses a non-empty label first; otherwise a layout component shows its view component's name
	 * and any other element its own name, with "" when that is missing too.
	 */
	public String getTitle(Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		String title = Strings.emptyToNull(layoutElement
				.attributeValue("label"));
		if (title != null) {
			return title;
		} else if (LayoutComponentElements.is(layoutElement)) {
			Element viewComp = LayoutComponentElements.getViewComponent(
					layoutElement).get();
			return viewComp.attributeValue("name", "");
		} else {
			return layoutElement.attributeValue("name", "");
		}
	}

	/**
	 * The view component comes from the layout attribute itself or from its closest layout
	 * component, which must then exist. The LayoutAttributeItem script gets the attribute as
	 * "layoutAttribute", and "current" is returned when no script is defined.
	 */
	@SuppressWarnings("unchecked")
	@MixinMethod(documented = true, name = "getLayoutAttributeItem")
	public String getItem(Element layoutAttr) {
		LayoutAttributeElements.checkArgument(layoutAttr);
		Optional<Element> viewComp = LayoutAttributeElements
				.getViewComponent(layoutAttr);
		if (!viewComp.isPresent()) {
			viewComp = LayoutComponentElements.getViewComponent(
					LayoutAttributeElements.getClosestLayoutComponent(
							layoutAttr).get());
		}
		return doRunDefinitionScript(viewComp.get(), "LayoutAttributeItem",
				"layoutAttribute", layoutAttr, ResultFunctions.STRING, "current");
	}

	private static void copyAttributesAndChildren(Element from, Element to) {
		copyAttributes(from, to);
		copyChildren(from, to);
	}

	/**
	 * The target's value wins unless it is missing or empty, so values that expansion has already
	 * written, such as a type from expandImportedAttribute, are not overwritten.
	 */
	private static void copyAttributes(Element from, Element to) {
		for (Attribute attribute : Elements.attributeIterable(from)) {
			Attribute existing = to.attribute(attribute.getQName());
			if (existing == null
					|| Strings.isNullOrEmpty(existing.getValue())) {
				to.addAttribute(attribute.getQName(), attribute.getValue());
			}
		}
	}

	/**
	 * Deep copies are appended after the target's existing children, and the source subtree is not
	 * changed.
	 */
	private static void copyChildren(Element from, Element to) {
		List<Element> copies = Lists.newArrayList();
		for (Element elem : Elements.elementIterable(from)) {
			copies.add(elem.createCopy());
		}
		to.elements().addAll(copies);
	}

	private static final Namespace LAYOUT_NS = Constants.LAYOUT_NS;

	/**
	 * A missing attribute yields "", never null.
	 */
	private static String getDOMLayoutAttributeValue(Element element,
			String localName) {
		return element.attributeValue(QName.get(localName, LAYOUT_NS), "");
	}

	private static void setDOMLayoutAttributeValue(Element element,
			String localName, String value) {
		element.addAttribute(QName.get(localName, LAYOUT_NS), value);
	}

	private static final Map<String, String> DEFAULT_DEF_SCRIPTS;

	static {
		ImmutableMap.Builder<String, String> scriptsBuilder = ImmutableMap
				.<String, String> builder();
		// Joined with the platform line separator: the script tokenizes the component's eventOrder
		// and keeps ids whose element name is not in EVENTS_WITHOUT_LAYOUT, whose names are
		// inserted as a Groovy list literal in insertion order.
		scriptsBuilder.put("LayoutEvents", Joiner.on(SystemUtils.LINE_SEPARATOR).join(
			"def eventIds = component[\"eventOrder\"].tokenize(\" \")",
			"return eventIds.findAll {",
			"    return !(getByIdOptional(it)?.name in [\"" + Joiner.on("\", \"").join(EVENTS_WITHOUT_LAYOUT) + "\"])",
			"}"
		));
		DEFAULT_DEF_SCRIPTS = scriptsBuilder
				.build();
	}

	/**
	 * Set to "true" on a layout interactor once its expansion has started, which makes repeated
	 * expand calls return at once.
	 */
	private static final QName EXPANDED_MARKER_ATTRIBUTE = QName.get(
			"expanded", Constants.LAYOUT_NS);

	/**
	 * Shared flow of the four standard expanders: mark, find the view component, run the preExpand
	 * hook, then either the type's expand script or the default expander.
	 */
	private abstract class AbstractLayoutInteractorExpander implements
			LayoutExpander {
		private final String expandScriptTagName;
		private final String layoutInteractorVarName;
		private final LayoutExpander defaultExpander;
		/**
		 * Passed to expand scripts as "defaultExpand", so a script can still apply the default
		 * expansion to an element.
		 */
		private final Closure<Element> defaultExpandClosure;

		AbstractLayoutInteractorExpander(String expandScriptTagName,
				String layoutInteractorVarName, LayoutExpander defaultExpander) {
			assert expandScriptTagName != null;
			assert layoutInteractorVarName != null;
			assert defaultExpander != null;
			this.expandScriptTagName = expandScriptTagName;
			this.layoutInteractorVarName = layoutInteractorVarName;
			this.defaultExpander = defaultExpander;
			this.defaultExpandClosure = new DefaultExpandClosure();
		}

		protected Element doExpand(Element layoutInteractor) {
			assert LayoutInteractorElements.is(layoutInteractor);
			// The marker is set before any work, so an expand request that reaches the same
			// element again during its own expansion returns it as is; the marker also stays if
			// the expansion throws.
			if ("true".equals(layoutInteractor
					.attributeValue(EXPANDED_MARKER_ATTRIBUTE))) {
				return layoutInteractor;
			}
			layoutInteractor.addAttribute(EXPANDED_MARKER_ATTRIBUTE, "true");
			Optional<Element> viewComp = LayoutInteractorElements
					.getViewComponent(layoutInteractor);
			// Parts that name no view component borrow the one of their closest layout component.
			if (!viewComp.isPresent()) {
				Element layoutComp = LayoutInteractorElements
						.getClosestLayoutComponent(layoutInteractor).orNull();
				if (layoutComp != null) {
					viewComp = LayoutComponentElements
							.getViewComponent(layoutComp);
				}
			}
			// preExpand runs whether or not a script follows; only the component expander
			// overrides it, to reorder parts.
			layoutInteractor = preExpand(layoutInteractor);
			if (viewComp.isPresent()) {
				String viewCompType = ViewComponentElements.getType(viewComp
						.get());
				Optional<String> expandScript = doGetDefinitionScript(
						viewCompType, this.expandScriptTagName);
				// A present script replaces the default expansion completely; its return value is
				// ignored and the element itself is returned.
				if (expandScript.isPresent()) {
					Map<String, ?> vars = ImmutableMap.of(
							this.layoutInteractorVarName, layoutInteractor,
							"defaultExpand", this.defaultExpandClosure);
					doInvokeDefinitionScript(expandScript.get(), vars,
							ResultFunctions.VOID);
					return layoutInteractor;
				}
			}
			// Also reached without any view component; for layout components the default expander
			// then throws MalformedModelException.
			return this.defaultExpander.expand(layoutInteractor);
		}

		protected Element preExpand(Element layoutInteractor) {
			return layoutInteractor;
		}

		/**
		 * A Groovy closure with no owner; calls from a script are dispatched to doCall, which
		 * forwards to the enclosing expander's default.
		 */
		private final class DefaultExpandClosure extends Closure<Element> {
			private static final long serialVersionUID = 8059801505352593141L;

			DefaultExpandClosure() {
				super(null);
			}

			public Element doCall(Element layoutElement) {
				return AbstractLayoutInteractorExpander.this.defaultExpander
						.expand(layoutElement);
			}
		}
	}

	private final class StandardLayoutComponentExpander extends
			AbstractLayoutInteractorExpander {

		StandardLayoutComponentExpander() {
			super("ExpandLayoutComponent", "layoutComponent",
					defaultLayoutComponentExpander);
		}

		@Override
		public Element expand(Element layoutComp) {
			LayoutComponentElements.checkArgument(layoutComp);
			return doExpand(layoutComp);
		}

		/**
		 * For each of events, fields and attributes whose manual flag is "true", the children of
		 * that kind returned by Elements.elements are reordered to match the matching manual order
		 * tokens.
		 */
		@Override
		protected Element preExpand(Element layoutComp) {
			if ("true".equals(layoutComp.attributeValue("manualEvents"))) {
				TokenList order = Elements2.attributeTokens(layoutComp,
						"manualEventOrder");
				List<Element> layoutEvents = Lists.newArrayList(Elements
						.<Element> elements(layoutComp,
								ElementNames.LAYOUT_EVENT));
				reorderParts(layoutComp, layoutEvents, order);
			}
			if ("true".equals(layoutComp.attributeValue("manualFields"))) {
				TokenList order = Elements2.attributeTokens(layoutComp,
						"manualFieldOrder");
				List<Element> layoutFields = Lists.newArrayList(Elements
						.<Element> elements(layoutComp,
								ElementNames.LAYOUT_FIELD));
				reorderParts(layoutComp, layoutFields, order);
			}
			if ("true".equals(layoutComp.attributeValue("manualAttributes"))) {
				TokenList order = Elements2.attributeTokens(layoutComp,
						"manualAttributeOrder");
				List<Element> layoutAttributes = Lists.newArrayList(Elements
						.<Element> elements(layoutComp,
								ElementNames.LAYOUT_ATTRIBUTE));
				reorderParts(layoutComp, layoutAttributes, order);
			}
			return layoutComp;
		}

		/**
		 * Leaves the children alone when they already match the order; otherwise every part is
		 * detached, grouped by reference and reinserted. For example, parts [b, a, c] and order "a
		 * b" end as c, a, b, followed by the component's other children.
		 */
		private void reorderParts(Element layoutComponent,
				List<Element> parts, Iterable<String> order) {
			boolean orderOk = isPartOrderOk(parts, order);
			if (orderOk) {
				return;
			}
			ListMultimap<String, Element> partsByRef = ArrayListMultimap.create();
			for (Element part : parts) {
				String ref = LayoutInteractorElements
						.getInteractionElementRef(part);
				// Parts with the same interaction reference are kept together under it.
				partsByRef.put(ref, (Element) part.detach());
			}
			List<Element> livePartList = Elements.elements(layoutComponent);
			// Each part is inserted at index 0, so the order is walked backwards: the live child
			// list ends up holding the parts in the given order, ahead of all other children. Parts
			// not named in the order are inserted last and so end up first.
			for (String ref : Lists.reverse(Lists.newArrayList(order))) {
				livePartList.addAll(0, partsByRef.removeAll(ref));
			}
			for (Element part : partsByRef.values()) {
				livePartList.add(0, part);
			}
		}

		/**
		 * True only when the parts' references match the order tokens one to one, in sequence. For
		 * parts [a, b], order "a b" is fine, "a" fails the final count check, and "a b c" fails at
		 * the third token.
		 */
		private boolean isPartOrderOk(List<Element> parts, Iterable<String> order) {
			int foundParts = 0;
			for (String ref : order) {
				if (foundParts >= parts.size()) {
					return false;
				}
				String foundRef = LayoutInteractorElements
						.getInteractionElementRef(parts.get(foundParts));
				if (!foundRef.equals(ref)) {
					return false;
				}
				foundParts++;
			}
			if (foundParts != parts.size()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Inlines the view component into the layout component: its attributes and the unitTagName
	 * type are added, then each layout attribute, field and event is filled from the element it
	 * refers to, and finally the view component's children are appended as copies. A layout
	 * component without a view component is rejected.
	 */
	private final class DefaultLayoutComponentExpander implements
			LayoutExpander {
		@Override
		public Element expand(Element layoutComponent) {
			LayoutComponentElements.checkArgument(layoutComponent);
			Optional<Element> viewComp = LayoutComponentElements
					.getViewComponent(layoutComponent);
			if (!viewComp.isPresent()) {
				throw new MalformedModelException(String.format(
						"Layout component is not attached to any view component - %s",
						layoutComponent));
			}
			layoutComponent.appendAttributes(viewComp.get());
			layoutComponent.addAttribute("unitTagName",
					ViewComponentElements.getType(viewComp.get()));
			List<Element> layoutAttrs = Elements.elements(layoutComponent,
					ElementNames.LAYOUT_ATTRIBUTE);
			List<Element> layoutFields = Elements.elements(layoutComponent,
					ElementNames.LAYOUT_FIELD);
			List<Element> layoutEvents = Elements.elements(layoutComponent,
					ElementNames.LAYOUT_EVENT);
			// Imported expressions are expanded first so that the type and other values they write
			// are kept by copyAttributes in the next loop.
			for (Element layoutAttr : layoutAttrs) {
				expandImportedAttribute(layoutAttr);
			}
			for (Element layoutAttr : layoutAttrs) {
				Optional<Element> attr = LayoutAttributeElements
						.getInteractionElement(layoutAttr);
				// Attributes are copied when the reference is a domain attribute element or lies
				// inside the view component; fields and events below need the
				// inside-the-view-component case.
				if (attr.isPresent()
						&& (AttributeElements.is(attr.get()) || Elements2
								.contains(viewComp.get(), attr.get()))) {
					copyAttributesAndChildren(attr.get(), layoutAttr);
				}
			}
			for (Element layoutField : layoutFields) {
				Optional<Element> field = LayoutFieldElements
						.getInteractionElement(layoutField);
				if (field.isPresent()
						&& Elements2.contains(viewComp.get(), field.get())) {
					copyAttributesAndChildren(field.get(), layoutField);
				}
			}
			for (Element layoutEvent : layoutEvents) {
				Optional<Element> event = LayoutEventElements
						.getInteractionElement(layoutEvent);
				if (event.isPresent()
						&& Elements2.contains(viewComp.get(), event.get())) {
					copyAttributesAndChildren(event.get(), layoutEvent);
				}
			}
			// Done after the part loops, so those loops work only on the layout parts, not on the
			// view component children appended here.
			copyChildren(viewComp.get(), layoutComponent);
			return layoutComponent;
		}
	}

	private final class StandardLayoutAttributeExpander extends
			AbstractLayoutInteractorExpander {

		StandardLayoutAttributeExpander() {
			super("ExpandLayoutAttribute", "layoutAttribute",
					defaultLayoutAttributeExpander);
		}

		@Override
		public Element expand(Element layoutAttr) {
			LayoutAttributeElements.checkArgument(layoutAttr);
			return doExpand(layoutAttr);
		}
	}

	/**
	 * Like the component's attribute loop, but containment is checked against the layout
	 * attribute's parent instead of a view component.
	 */
	private final class DefaultLayoutAttributeExpander implements
			LayoutExpander {

		@Override
		public Element expand(Element layoutAttr) {
			LayoutAttributeElements.checkArgument(layoutAttr);
			// expand imported attribute expressions
			expandImportedAttribute(layoutAttr);

			Optional<Element> attr = LayoutAttributeElements
					.getInteractionElement(layoutAttr);
			if (attr.isPresent()
					&& (AttributeElements.is(attr.get()) || Elements2
							.contains(layoutAttr.getParent(), attr.get()))) {
				copyAttributesAndChildren(attr.get(), layoutAttr);
			}
			return layoutAttr;
		}
	}

	private final class StandardLayoutFieldExpander extends
			AbstractLayoutInteractorExpander {

		StandardLayoutFieldExpander() {
			super("ExpandLayoutField", "layoutField", defaultLayoutFieldExpander);
		}

		@Override
		public Element expand(Element layoutField) {
			LayoutFieldElements.checkArgument(layoutField);
			return doExpand(layoutField);
		}
	}

	/**
	 * Copies from the referenced field whenever the reference resolves, without any containment
	 * check.
	 */
	private final class DefaultLayoutFieldExpander implements LayoutExpander {

		@Override
		public Element expand(Element layoutField) {
			LayoutFieldElements.checkArgument(layoutField);
			Optional<Element> field = LayoutFieldElements
					.getInteractionElement(layoutField);
			if (field.isPresent()) {
				copyAttributesAndChildren(field.get(), layoutField);
			}
			return layoutField;
		}
	}

	private final class StandardLayoutEventExpander extends
			AbstractLayoutInteractorExpander {

		StandardLayoutEventExpander() {
			super("ExpandLayoutEvent", "layoutEvent", defaultLayoutEventExpander);
		}

		@Override
		public Element expand(Element layoutEvent) {
			LayoutEventElements.checkArgument(layoutEvent);
			// doExpand returns the same instance whether or not the element was already expanded,
			// so the marker is read first: the newWindow copy below runs on the first expansion only.
			boolean alreadyExpanded = "true".equals(layoutEvent
					.attributeValue(EXPANDED_MARKER_ATTRIBUTE));
			Element expandedLayoutEvent = doExpand(layoutEvent);
			if (alreadyExpanded) {
				return expandedLayoutEvent;
			}
			layoutEvent = expandedLayoutEvent;
			// An event without an interaction element or without a followed flow is returned
			// without newWindow.
			Element event = LayoutEventElements.getInteractionElement(
					layoutEvent).orNull();
			Element navFlow = event != null ? EventElements
					.getFollowedFlow(event).orNull() : null;
			if (navFlow == null) {
				return layoutEvent;
			}
			layoutEvent.addAttribute("newWindow", navFlow
					.attributeValue("newWindow"));
			return layoutEvent;
		}
	}

	/**
	 * Copies from the referenced event; when there is none and the event type has a default bundle
	 * key, an empty label is replaced by that key and marked localized. For example, eventType
	 * "HomeEvent" with no label gets label "event.Home" and localized "true", while an existing
	 * label is kept.
	 */
	private final class DefaultLayoutEventExpander implements LayoutExpander {

		@Override
		public Element expand(Element layoutEvent) {
			LayoutEventElements.checkArgument(layoutEvent);
			Optional<Element> event = LayoutEventElements
					.getInteractionElement(layoutEvent);

			if (event.isPresent()) {
				copyAttributesAndChildren(event.get(), layoutEvent);
			}

			if (!event.isPresent()) {
				String bundleKey = EVENT_TYPE_DEFAULT_BUNDLE_KEY.get(layoutEvent.attributeValue("eventType"));
				if (bundleKey != null && Strings.isNullOrEmpty(layoutEvent.attributeValue("label"))) {
					layoutEvent.addAttribute("label", bundleKey);
					layoutEvent.addAttribute("localized", "true"); 
				}
			}

			return layoutEvent;
		}
	}

	/**
	 * Immutable inventory of the layout elements referring to one id within a top panel. EMPTY,
	 * built from a fresh builder, has every list empty and is compared by identity.
	 */
	private static class LayoutElementsInfo {
		static final LayoutElementsInfo EMPTY = new LayoutElementsInfo(
				new Builder());
		final List<Element> components;
		final List<Element> attributes;
		final List<Element> attributesPlaced;
		final List<Element> fields;
		final List<Element> fieldsPlaced;
		final List<Element> events;
		final List<Element> eventsPlaced;
		final List<Element> subPages;
		final List<Element> modules;

		/**
		 * Mutable collector, one per referenced id, filled during the panel scan and frozen by
		 * build.
		 */
		static class Builder {
			final ImmutableList.Builder<Element> components = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> attributes = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> attributesPlaced = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> fields = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> fieldsPlaced = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> events = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> eventsPlaced = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> subPages = ImmutableList
					.builder();
			final ImmutableList.Builder<Element> modules = ImmutableList
					.builder();

			LayoutElementsInfo build() {
				return new LayoutElementsInfo(this);
			}
		}

		private LayoutElementsInfo(Builder builder) {
			this.components = builder.components.build();
			this.attributes = builder.attributes.build();
			this.attributesPlaced = builder.attributesPlaced.build();
			this.fields = builder.fields.build();
			this.fieldsPlaced = builder.fieldsPlaced.build();
			this.events = builder.events.build();
			this.eventsPlaced = builder.eventsPlaced.build();
			this.subPages = builder.subPages.build();
			this.modules = builder.modules.build();
		}
	}

	/**
	 * Expands a layout interactor in place and returns it, so that callers can use the element
	 * that comes back.
	 */
	private interface LayoutExpander {
		Element expand(Element element);
	}
	
	/**
	 * Default label keys by event type, consulted only for layout events that have no interaction
	 * element.
	 */
	private static final Map<String, String> EVENT_TYPE_DEFAULT_BUNDLE_KEY;

	static {
		ImmutableMap.Builder<String, String> bundleKeysBuilder = ImmutableMap.<String, String> builder();
		bundleKeysBuilder.put("BackEvent", "event.Back");
		bundleKeysBuilder.put("HomeEvent", "event.Home");
		EVENT_TYPE_DEFAULT_BUNDLE_KEY = bundleKeysBuilder.build();
	}
}
