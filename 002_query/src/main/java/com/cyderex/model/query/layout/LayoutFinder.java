/*
 * Works out which layout, layout manager, style page and condition apply to a dom4j model element.
 * It walks from the element up through its parents until one of these gives an answer: an explicit
 * layout attribute, a matching component configuration, a conditional child whose script holds, or
 * a style lookup through the explorer's styles. Most public layout lookups follow the same steps:
 * check a per-element cache, create and cache a fresh info, walk the ancestor chain to fill its
 * path and parameters, then normalize the parameters against the declarations for the found path.
 * Whether parameters from farther ancestors are merged into nearer ones is decided once, on the
 * first layout lookup, and kept for the finder's lifetime. Layout and manager results stay cached
 * by element until discardLayoutCache prunes them by tag name.
 */
package com.cyderex.model.query.layout;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.model.ApplicationType;
import com.cyderex.model.Constants;
import com.cyderex.model.ElementNames;
import com.cyderex.model.elements.LayoutAttributeElements;
import com.cyderex.model.elements.LayoutCellElements;
import com.cyderex.model.elements.LayoutComponentElements;
import com.cyderex.model.elements.LayoutComponentPartElements;
import com.cyderex.model.elements.LayoutElements;
import com.cyderex.model.elements.LayoutEventElements;
import com.cyderex.model.elements.LayoutFieldElements;
import com.cyderex.model.elements.LayoutGridElements;
import com.cyderex.model.elements.LayoutInteractorElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.ViewComponentElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.layout.ConditionType;
import com.cyderex.model.layout.LayoutManagerType;
import com.cyderex.model.layout.LayoutType;
import com.cyderex.model.layout.StylePageType;
import com.cyderex.model.query.Context;
import com.cyderex.model.query.Explorer;

import groovy.lang.Closure;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * One finder holds mutable caches that its lookups fill as a side effect, with no locking. A
 * result therefore reflects the model as it was when the element was first resolved, until
 * discardLayoutCache drops that entry.
 */
public final class LayoutFinder {
    
    /**
     * Namespace of the layout:* attributes read by getLayoutAttributeValue, and the namespace
     * doCreateLayoutInfo checks before treating an element as a component part.
     */
    private static final Namespace LAYOUT_NS = Constants.LAYOUT_NS;
    
    /**
     * Supplies the application type, the styling profile and the Groovy runner used by condition
     * scripts.
     */
    private final Context context;
    
    /**
     * Source of style declarations and style lookups, and of getById for condition scripts.
     */
    private final Explorer explorer;
    
    /**
     * Resolved manager type per element, including types inherited from an ancestor and the GRID
     * default, filled by findLayoutManagerType.
     */
    private final Map<Element, LayoutManagerType> managerTypes = Maps.newHashMap();
    
    /**
     * Manager infos by manager type, then by element; entries are stored before their parameters
     * and layouts are filled in.
     */
    private final Map<LayoutManagerType, Map<Element, LayoutManagerInfo>> managerInfos = Maps.newEnumMap(LayoutManagerType.class);
    
    /**
     * Layout infos by layout type, then by element, for lookups whose component type is derived
     * rather than given by the caller.
     */
    private final Map<LayoutType, Map<Element, LayoutInfo>> infos = Maps.newEnumMap(LayoutType.class);
    
    /**
     * Layout infos by the pair of layout type and component type, then by element, for lookups
     * given an explicit component type.
     */
    private final Map<LayoutAndCompType, Map<Element, LayoutInfo>> infosWithCompType = Maps.newHashMap();
    
    /**
     * Per-element manager parameters, filtered by the manager type's parameter type.
     */
    private final Map<LayoutManagerType, Map<Element, Map<String, String>>> managerParams = Maps.newEnumMap(LayoutManagerType.class);
    
    /**
     * Per-element layout parameters, filtered by the layout type's type value.
     */
    private final Map<LayoutType, Map<Element, Map<String, String>>> params = Maps.newEnumMap(LayoutType.class);
    
    /**
     * Built lazily, for all manager types at once, by getLayoutManagerParameterDeclarations.
     */
    @Nullable
    private Map<LayoutManagerType, Map<String, Map<String, String>>> managerParameterDeclarations = null;
    
    /**
     * Null until setInheritParameters runs on the first layout lookup; while null, every parameter
     * merge treats it as false.
     */
    @Nullable
    private Boolean inheritParameters;
    
    /**
     * Both collaborators are required; a null argument throws NullPointerException.
     */
    public LayoutFinder(Context context, Explorer explorer) {
        this.context = Preconditions.checkNotNull(context);
        this.explorer = Preconditions.checkNotNull(explorer);
    }
    
    /**
     * Takes the manager type from the nearest element, starting at elem itself, that carries a
     * layout:layoutManager attribute, and falls back to GRID when no ancestor has one; a null
     * element gives null. The value is upper-cased before Enum.valueOf, so "grid" and "Grid" both
     * give GRID, while an unknown name throws IllegalArgumentException. Every element on the
     * recursion path has its resolved type cached, so a later lookup from a sibling stops at the
     * shared parent.
     */
    public LayoutManagerType findLayoutManagerType(@Nullable Element elem) {
        if (elem == null)
            return null;
        LayoutManagerType layoutManagerType = getCachedLayoutManagerType(elem);
        if (layoutManagerType != null)
            return layoutManagerType;
        String typeName = getLayoutAttributeValue(elem, "layoutManager");
        if (!Strings.isNullOrEmpty(typeName))
            layoutManagerType = LayoutManagerType.valueOf(typeName
                    .toUpperCase());
        if (layoutManagerType == null)
            layoutManagerType = findLayoutManagerType(elem.getParent());
        if (layoutManagerType == null)
            layoutManagerType = LayoutManagerType.GRID;
        cacheLayoutManagerType(layoutManagerType, elem);
        return layoutManagerType;
    }
    
    /**
     * Builds the manager info for elem. Parameters are gathered by walking up to the element that
     * declares the manager, then normalized against the declarations of the built-in grid
     * templates. For GRID the method also adds a grid layout and, unless elem is a manager
     * container, a cell layout with path "None". The caller chooses the manager type, normally
     * from findLayoutManagerType. A null element yields an info that is never cached.
     */
    public LayoutManagerInfo findLayoutManager(@Nullable Element elem,
            LayoutManagerType layoutManagerType) {
        LayoutManagerInfo layoutManagerInfo = getCachedLayoutManagerInfo(elem,
                layoutManagerType);
        if (layoutManagerInfo != null)
            return layoutManagerInfo;
        layoutManagerInfo = createLayoutManagerInfo(elem, layoutManagerType);
        // Reads inheritParameters, which stays null, and so counts as false, until some layout
        // lookup has called setInheritParameters.
        initLayoutManagerParameters(layoutManagerInfo, elem);
        layoutManagerInfo
                .normalizeParameters(getLayoutManagerParameterDeclarations(layoutManagerType));
        
        // A layout grid that is not a wrapper manages its own layout and gets the 960_Fluid
        // template below; a wrapper grid gets CellContainer instead.
        boolean printLayoutManagement = false;
        if (LayoutGridElements.is(elem))
            printLayoutManagement = !isLayoutManagerWrapper(elem);
        boolean moveLabel = false;
        boolean printFrame = false;
        // Handles a grid sitting directly in a cell that wraps a manager without being a manager
        // container. The grid marks label and width as attributes inherited from its parent. It is
        // framed when the styling profile marks the cell's own resolved layout path as a framed
        // stack cell.
        if (LayoutGridElements.is(elem)) {
            Element parent = elem.getParent();
            if (LayoutCellElements.is(parent)
                    && isLayoutManagerWrapper(parent)
                    && !isLayoutManagerContainer(parent)) {
                // Goes straight to the cached non-component lookup, skipping setInheritParameters,
                // so the inheritance flag is whatever earlier lookups left it.
                LayoutInfo originalCellLayout = doFindNonComponentLayout(
                        parent, LayoutType.CELL);
                String path;
                if (originalCellLayout != null
                        && ((path = originalCellLayout.getPath()) != null))
                    printFrame = context.getStylingProfile()
                            .isFramedStackCellLayout(path);
                moveLabel = true;
            }
        }
        if (LayoutManagerType.GRID.equals(layoutManagerType)) {
            LayoutInfo gridLayout = new LayoutInfo(LayoutType.GRID);
            if (printLayoutManagement)
                gridLayout.setPath("BUILTIN/960_Fluid");
            else
                gridLayout.setPath("BUILTIN/CellContainer");
            // A copy, so the reserved "-print-frame" entry, set to "true" or "false", lands only
            // on the grid layout and not on the manager info's parameters.
            Map<String, String> gridLayoutParams = new HashMap<String, String>(
                    layoutManagerInfo
                                      .getParameters());
            gridLayoutParams.put("-print-frame",
                    Boolean.toString(printFrame));
            gridLayout.setParameters(gridLayoutParams);
            layoutManagerInfo.setGridLayout(gridLayout);
            if (moveLabel)
                layoutManagerInfo
                        .setParentInheritedAttributes(Arrays.asList("label", "width"));
            // Only a layout cell can be a manager container, so for any other element a cell
            // layout with path "None" is set.
            if (!isLayoutManagerContainer(elem)) {
                LayoutInfo cellLayout = new LayoutInfo(LayoutType.CELL);
                cellLayout.setPath("None");
                layoutManagerInfo.setCellLayout(cellLayout);
            }
        }
        return layoutManagerInfo;
    }
    
    /**
     * Walks up from elem collecting manager parameters of the info's type. It stops at the first
     * element that declares layout:layoutManager, so parameters above the declaring element never
     * apply. The nearest element with parameters supplies them; farther ones are added only when
     * inheritance is on. Example: a cell with no parameters, inside a grid that declares the
     * manager and has two parameters, first sets an empty map, then takes the grid's two
     * parameters and stops.
     */
    private void initLayoutManagerParameters(LayoutManagerInfo info,
            @Nullable Element elem) {
        if (elem == null)
            return;
        else {
            if (info.getParameters().isEmpty())
                info.setParameters(getLayoutManagerParameters(
                        elem, info.getType()));
            else if (Boolean.TRUE.equals(inheritParameters))
                info.addParameters(getLayoutManagerParameters(
                        elem, info.getType()));
            String typeName = getLayoutAttributeValue(elem,
                    "layoutManager");
            // Checked after collecting, so the declaring element's own parameters are still
            // included.
            if (!Strings.isNullOrEmpty(typeName))
                return;
            initLayoutManagerParameters(info, elem.getParent());
            return;
        }
    }
    
    /**
     * Computed once for every manager type on first use and kept for the finder's lifetime;
     * discardLayoutCache does not reset it. Each type's map merges the grid-layout parameter
     * declarations of all its template paths, so a later path overwrites an earlier one on a
     * shared parameter name. STANDARD gets an empty map because it has no template paths.
     */
    private Map<String, Map<String, String>> getLayoutManagerParameterDeclarations(
            LayoutManagerType layoutManagerType) {
        if (managerParameterDeclarations == null) {
            Map<LayoutManagerType, Map<String, Map<String, String>>> managerParameterDeclarations = Maps
                    .newEnumMap(LayoutManagerType.class);
            for (LayoutManagerType type : LayoutManagerType.values()) {
                Map<String, Map<String, String>> declarations = Maps
                        .newHashMap();
                for (String gridTemplatePath : getLayoutManagerGridLayoutPaths(type))
                    declarations.putAll(explorer
                            .styles()
                            .getLayoutParameterDeclarations(
                                    gridTemplatePath, LayoutType.GRID,
                                    null));
                
                managerParameterDeclarations.put(type, Collections
                        .unmodifiableMap(declarations));
            }
            
            this.managerParameterDeclarations = Collections
                    .unmodifiableMap(managerParameterDeclarations);
        }
        return managerParameterDeclarations
                .get(layoutManagerType);
    }
    
    /**
     * Lists the grid templates findLayoutManager can assign for a manager type: both built-in
     * paths for GRID, none for STANDARD. Any other constant trips the assertion when assertions
     * are enabled, and otherwise gets an empty list.
     */
    private static List<String> getLayoutManagerGridLayoutPaths(
            LayoutManagerType layoutManagerType) {
        switch (layoutManagerType) {
            case STANDARD:
                return ImmutableList.of();
            case GRID:
                return ImmutableList.of("BUILTIN/960_Fluid",
                        "BUILTIN/CellContainer");
        }
        assert false;
        return ImmutableList.of();
    }
    
    /**
     * True only for a layout cell whose manager type is not STANDARD and whose closest layout grid
     * has containerType "cell". Every other element, including null, is not a container.
     */
    private boolean isLayoutManagerContainer(@Nullable Element elem) {
        if (elem == null)
            return false;
        LayoutManagerType type = findLayoutManagerType(elem);
        if (type == null || LayoutManagerType.STANDARD.equals(type))
            return false;
        Element parentLayoutGrid;
        if (LayoutCellElements.is(elem))
            parentLayoutGrid = LayoutCellElements.getClosestLayoutGrid(elem);
        else
            parentLayoutGrid = null;
        if (parentLayoutGrid == null)
            return false;
        String containerType = parentLayoutGrid
                .attributeValue("containerType");
        if ("cell".equals(containerType))
            return true;
        else
            return false;
    }
    
    /**
     * A cell wraps a manager when its closest grid has containerType "cell", or when its first
     * layout-grid child has containerType "grid". A grid wraps when its own containerType is
     * "cell". STANDARD-managed and null elements never wrap. Each call resolves the manager type,
     * which fills that cache as a side effect.
     */
    private boolean isLayoutManagerWrapper(@Nullable Element elem) {
        if (elem == null)
            return false;
        LayoutManagerType type = findLayoutManagerType(elem);
        if (type == null || LayoutManagerType.STANDARD.equals(type))
            return false;
        if (LayoutCellElements.is(elem)) {
            Element parentLayoutGrid = LayoutCellElements
                    .getClosestLayoutGrid(elem);
            if ("cell".equals(parentLayoutGrid
                    .attributeValue("containerType")))
                return true;
            Element childLayoutGrid = elem
                    .element(ElementNames.LAYOUT_GRID);
            if (childLayoutGrid != null
                    && "grid".equals(childLayoutGrid
                            .attributeValue("containerType")))
                return true;
            else
                return false;
        }
        if (LayoutGridElements.is(elem))
            return "cell".equals(elem.attributeValue("containerType"));
        else
            return false;
    }
    
    /**
     * Caches the empty info before its parameters are filled, so later lookups receive this same
     * instance.
     */
    private LayoutManagerInfo createLayoutManagerInfo(@Nullable Element elem,
            LayoutManagerType layoutManagerType) {
        LayoutManagerInfo info = new LayoutManagerInfo(layoutManagerType);
        cacheLayoutManagerInfo(info, elem, layoutManagerType);
        return info;
    }
    
    /**
     * Reads the element's parameters through LayoutElements.getLayoutParameters and keeps those
     * whose type attribute equals the manager type's parameter type. The result is cached per
     * manager type and element. A manager type without a parameter type caches an immutable empty
     * map. Missing name, value or type attributes read as empty strings, and a repeated name keeps
     * its last value.
     */
    private Map<String, String> getLayoutManagerParameters(Element elem,
            LayoutManagerType layoutManagerType) {
        Map<Element, Map<String, String>> typeParams = managerParams
                .get(layoutManagerType);
        if (typeParams == null) {
            typeParams = new HashMap<Element, Map<String, String>>();
            managerParams.put(layoutManagerType, typeParams);
        }
        Map<String, String> values = typeParams
                .get(elem);
        if (values == null) {
            String paramType = layoutManagerType.getParamType();
            if (paramType != null) {
                values = new HashMap<String, String>();
                for (Element paramElem : LayoutElements
                        .getLayoutParameters(elem)) {
                    String name = paramElem.attributeValue("name", "");
                    String value = paramElem.attributeValue("value", "");
                    String type = paramElem.attributeValue("type", "");
                    if (type.equals(paramType))
                        values.put(name, value);
                }
            } else {
                values = Collections.emptyMap();
            }
            typeParams.put(elem, values);
        }
        return values;
    }
    
    /**
     * Entry point for layouts that are neither the component layout nor a component part; those
     * types throw IllegalArgumentException naming the method to use instead. A FRAME request on a
     * layout component goes to the component frame lookup, which also consults component
     * configurations. Every other request walks the plain chain.
     */
    public LayoutInfo findNonComponentLayout(Element elem, LayoutType layoutType) {
        Preconditions.checkNotNull(layoutType);
        if (layoutType.equals(LayoutType.COMPONENT))
            throw new IllegalArgumentException(
                    "findNonComponentLayout invoked with layoutType=" + layoutType
                            + ": use findComponentLayout instead");
        if (layoutType.equals(LayoutType.ATTRIBUTE)
                || layoutType.equals(LayoutType.FIELD)
                || layoutType.equals(LayoutType.EVENT))
            throw new IllegalArgumentException(
                    "findNonComponentLayout invoked with layoutType=" + layoutType
                            + ": use findComponentPartLayout instead");
        // Must run before any walk, since the walks read inheritParameters. The flag is set once
        // per finder, from the first element that reaches this call.
        setInheritParameters(elem);
        if (layoutType.equals(LayoutType.FRAME)
                && LayoutComponentElements.is(elem))
            return findComponentFrameLayout(elem);
        else
            return doFindNonComponentLayout(elem, layoutType);
    }
    
    /**
     * Returns a cache hit, or else creates and caches an info, walks the ancestors and translates
     * the found path through the styling profile. Parameters are normalized only when a path was
     * found, and against the translated path. An unresolved walk leaves the path unset, and that
     * state is cached too.
     */
    private LayoutInfo doFindNonComponentLayout(Element elem, LayoutType type) {
        LayoutInfo info = getCachedLayoutInfo(elem, type);
        if (info != null)
            return info;
        info = createLayoutInfo(elem, type);
        findNonComponentLayout(elem, info);
        translateInfo(info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), info.getComponentType()));
        return info;
    }
    
    /**
     * Each level first collects its parameters, then tries the explicit attribute named by the
     * layout type, then the element's style. A style hit also contributes the style's parameters
     * for this type, under the same empty-or-inherit rule. Example: a cell with no cell attribute,
     * whose style "Blue" maps the cell type to "Stack", gets path "Blue/Stack"; a style answer
     * that already contains '/' is used as it is. Going past the root leaves the path unset.
     */
    private void findNonComponentLayout(@Nullable Element elem,
            LayoutInfo info) {
        if (elem == null)
            return;
        // Parameters come from the nearest element that has any; with inheritParameters true,
        // farther ones are handed to addParameters as well.
        if (info.getParameters().isEmpty())
            info.setParameters(getLayoutParameters(elem, info.getType()));
        else if (Boolean.TRUE.equals(inheritParameters))
            info.addParameters(getLayoutParameters(elem, info.getType()));
        String path = elem.attributeValue(info.getType()
                .getAttributeQName());
        if (!Strings.isNullOrEmpty(path)) {
            info.setPath(path);
            return;
        }
        String style = getElementStyle(elem);
        if (!Strings.isNullOrEmpty(style)) {
            path = explorer.styles().getNonComponentLayoutPath(style,
                    info.getType());
            if (!Strings.isNullOrEmpty(path)) {
                if (path.indexOf('/') != -1)
                    info.setPath(path);
                else
                    info.setPath(style + '/' + path);
                if (info.getParameters().isEmpty())
                    info.setParameters(explorer.styles()
                            .getNonComponentLayoutParameters(style,
                                    info.getType()));
                else if (Boolean.TRUE.equals(inheritParameters))
                    info.addParameters(explorer.styles()
                            .getNonComponentLayoutParameters(style,
                                    info.getType()));
                return;
            }
        }
        findNonComponentLayout(elem.getParent(), info);
    }
    
    /**
     * The component type is not given here. doCreateLayoutInfo derives it, and only for a layout
     * interactor; the result is cached by element and layout type alone. Unlike the non-component
     * lookup, the found path is not passed through translateInfo.
     */
    public LayoutInfo findComponentLayout(Element elem) {
        setInheritParameters(elem);
        LayoutInfo info = getCachedLayoutInfo(elem, LayoutType.COMPONENT);
        if (info != null)
            return info;
        info = createLayoutInfo(elem, LayoutType.COMPONENT);
        findComponentLayout(elem, info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), info.getComponentType()));
        return info;
    }
    
    /**
     * Cached under the pair of layout type and component type, apart from the one-argument form,
     * so one element can hold a component layout for each component type. The given type also
     * selects which component configuration child is consulted at each ancestor.
     */
    public LayoutInfo findComponentLayout(Element elem, String componentType) {
        setInheritParameters(elem);
        LayoutInfo info = getCachedLayoutInfo(elem, LayoutType.COMPONENT,
                componentType);
        if (info != null)
            return info;
        info = createLayoutInfo(elem, LayoutType.COMPONENT, componentType);
        findComponentLayout(elem, info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), componentType));
        return info;
    }
    
    /**
     * Accepts any layout type, without the checks of the two-argument form. The caller supplies
     * the part type and the component type, and the result is cached under that pair.
     */
    public LayoutInfo findComponentPartLayout(Element elem,
            String componentType, LayoutType layoutType) {
        setInheritParameters(elem);
        LayoutInfo info = getCachedLayoutInfo(elem, layoutType,
                componentType);
        if (info != null)
            return info;
        info = createLayoutInfo(elem, layoutType, componentType);
        findComponentPartLayout(elem, info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), componentType));
        return info;
    }
    
    /**
     * At a layout component element, only its explicit attribute is checked before the style. At
     * any other element with a component type, a matching component configuration child is tried
     * first: its explicit attribute, then its layout:style. The element's own style is checked at
     * every level, and the parent last. Parameters from a configuration follow the same
     * empty-or-inherit rule as the element's own.
     */
    private void findComponentLayout(@Nullable Element elem, LayoutInfo info) {
        if (elem == null)
            return;
        LayoutType type = info.getType();
        String componentType = info.getComponentType();
        if (info.getParameters().isEmpty())
            info.setParameters(getLayoutParameters(elem, type));
        else if (Boolean.TRUE.equals(inheritParameters))
            info.addParameters(getLayoutParameters(elem, type));
        // A layout component's own component configurations are not consulted at this level.
        if (LayoutComponentElements.is(elem)) {
            String path = elem.attributeValue(type.getAttributeQName());
            if (!Strings.isNullOrEmpty(path)) {
                info.setPath(path);
                return;
            }
        } else if (!Strings.isNullOrEmpty(componentType)) {
            Element componentConf = getComponentConfiguration(elem,
                    componentType);
            if (componentConf != null) {
                if (info.getParameters().isEmpty())
                    info.setParameters(getLayoutParameters(
                            componentConf, type));
                else if (Boolean.TRUE.equals(inheritParameters))
                    info.addParameters(getLayoutParameters(
                            componentConf, type));
                String path = componentConf.attributeValue(type
                        .getAttributeQName());
                if (!Strings.isNullOrEmpty(path)) {
                    info.setPath(path);
                    return;
                }
                String style = getLayoutAttributeValue(componentConf,
                        "style");
                if (!Strings.isNullOrEmpty(style)) {
                    path = explorer.styles().getComponentLayoutPath(
                            style, type, componentType);
                    if (!Strings.isNullOrEmpty(path)) {
                        if (path.indexOf('/') != -1)
                            info.setPath(path);
                        else
                            info.setPath(style + '/' + path);
                        if (info.getParameters().isEmpty())
                            info.setParameters(explorer.styles()
                                    .getComponentLayoutParameters(
                                            style, type,
                                            componentType));
                        else if (Boolean.TRUE
                                .equals(inheritParameters))
                            info.addParameters(explorer.styles()
                                    .getComponentLayoutParameters(
                                            style, type,
                                            componentType));
                        return;
                    }
                }
            }
        }
        String style = getElementStyle(elem);
        if (!Strings.isNullOrEmpty(style)) {
            String path = explorer.styles().getComponentLayoutPath(
                    style, type, componentType);
            if (!Strings.isNullOrEmpty(path)) {
                if (path.indexOf('/') != -1)
                    info.setPath(path);
                else
                    info.setPath(style + '/' + path);
                if (info.getParameters().isEmpty())
                    info.setParameters(explorer.styles()
                            .getComponentLayoutParameters(style, type,
                                    componentType));
                else if (Boolean.TRUE.equals(inheritParameters))
                    info.addParameters(explorer.styles()
                            .getComponentLayoutParameters(style, type,
                                    componentType));
                return;
            }
        }
        findComponentLayout(elem.getParent(), info);
    }
    
    /**
     * Only ATTRIBUTE, FIELD and EVENT are accepted; anything else throws IllegalArgumentException.
     * doCreateLayoutInfo derives the component type from the surrounding layout component or
     * interactor, and the result is cached by element and layout type.
     */
    public LayoutInfo findComponentPartLayout(Element elem,
            LayoutType layoutType) {
        Preconditions.checkNotNull(layoutType);
        setInheritParameters(elem);
        if (!layoutType.equals(LayoutType.ATTRIBUTE) && !layoutType.equals(LayoutType.FIELD)
                && !layoutType.equals(LayoutType.EVENT))
            throw new IllegalArgumentException(
                    "findComponentPartLayout invoked with layoutType=" + layoutType
                            + ": use findComponentLayout or findNonComponentLayout instead");
        else
            return doFindComponentPartLayout(elem, layoutType);
    }
    
    /**
     * Same steps as the other cached lookups, but without path translation.
     */
    private LayoutInfo doFindComponentPartLayout(Element elem,
            LayoutType layoutType) {
        LayoutInfo info = getCachedLayoutInfo(elem, layoutType);
        if (info != null)
            return info;
        info = createLayoutInfo(elem, layoutType);
        findComponentPartLayout(elem, info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), info.getComponentType()));
        return info;
    }
    
    /**
     * A component part element is checked only for a conditional layout whose script holds, then
     * for its own attribute and style. Any other element is checked, in order, for a matching
     * component configuration (attribute, then style), its own conditional children, and then its
     * attribute and style. A component part element's parameters are read only at the shared tail,
     * after the conditional check.
     */
    private void findComponentPartLayout(@Nullable Element elem, LayoutInfo info) {
        if (elem == null)
            return;
        LayoutType type = info.getType();
        String componentType = info.getComponentType();
        String path;
        if (LayoutComponentPartElements.is(elem)) {
            path = getConditionalComponentPartLayout(elem, info);
            if (!Strings.isNullOrEmpty(path)) {
                info.setPath(path);
                return;
            }
        } else {
            // With a null component type no configuration is found, and this step is skipped.
            Element componentConf = getComponentConfiguration(elem,
                    componentType);
            if (componentConf != null) {
                if (info.getParameters().isEmpty())
                    info.setParameters(getLayoutParameters(
                            componentConf, type));
                else if (Boolean.TRUE.equals(inheritParameters))
                    info.addParameters(getLayoutParameters(
                            componentConf, type));
                path = componentConf.attributeValue(type.getAttributeQName());
                if (!Strings.isNullOrEmpty(path)) {
                    info.setPath(path);
                    return;
                }
                String style = getLayoutAttributeValue(componentConf,
                        "style");
                if (!Strings.isNullOrEmpty(style)) {
                    path = explorer.styles().getComponentPartLayoutPath(
                            style, type, componentType);
                    if (!Strings.isNullOrEmpty(path)) {
                        if (path.indexOf('/') != -1)
                            info.setPath(path);
                        else
                            info.setPath(style + '/' + path);
                        if (info.getParameters().isEmpty())
                            info.setParameters(explorer.styles()
                                    .getComponentPartLayoutParameters(
                                            style, type,
                                            componentType));
                        else if (Boolean.TRUE
                                .equals(inheritParameters))
                            info.addParameters(explorer.styles()
                                    .getComponentPartLayoutParameters(
                                            style, type,
                                            componentType));
                        return;
                    }
                }
            }
            // Conditions run only when the info has a context element. doCreateLayoutInfo sets one
            // when the starting element is itself an attribute, field or event element of the
            // requested type.
            path = getConditionalComponentPartLayout(elem, info);
            if (!Strings.isNullOrEmpty(path)) {
                info.setPath(path);
                return;
            }
        }
        if (info.getParameters().isEmpty())
            info.setParameters(getLayoutParameters(elem, type));
        else if (Boolean.TRUE.equals(inheritParameters))
            info.addParameters(getLayoutParameters(elem, type));
        path = elem.attributeValue(type.getAttributeQName());
        if (!Strings.isNullOrEmpty(path)) {
            info.setPath(path);
            return;
        }
        String style = getElementStyle(elem);
        if (!Strings.isNullOrEmpty(style)) {
            path = explorer.styles().getComponentPartLayoutPath(style,
                    type, componentType);
            if (!Strings.isNullOrEmpty(path)) {
                if (path.indexOf('/') != -1)
                    info.setPath(path);
                else
                    info.setPath(style + '/' + path);
                if (info.getParameters().isEmpty())
                    info.setParameters(explorer.styles()
                            .getComponentPartLayoutParameters(style,
                                    type, componentType));
                else if (Boolean.TRUE.equals(inheritParameters))
                    info.addParameters(explorer.styles()
                            .getComponentPartLayoutParameters(style,
                                    type, componentType));
                return;
            }
        }
        findComponentPartLayout(elem.getParent(), info);
    }
    
    /**
     * Frame lookup for a layout component, reached from findNonComponentLayout. It is cached by
     * element alone and translated like the non-component layouts.
     */
    private LayoutInfo findComponentFrameLayout(Element elem) {
        LayoutInfo info = getCachedLayoutInfo(elem, LayoutType.FRAME);
        if (info != null)
            return info;
        info = createLayoutInfo(elem, LayoutType.FRAME);
        findComponentFrameLayout(elem, info);
        translateInfo(info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), info.getComponentType()));
        return info;
    }
    
    public LayoutInfo findComponentFrameLayout(Element elem,
            String componentType) {
        setInheritParameters(elem);
        // The info is cached under its component type, so it never stands for the element's own
        // frame layout.
        LayoutInfo info = createLayoutInfo(elem, LayoutType.FRAME, componentType);
        findComponentFrameLayout(elem, info);
        translateInfo(info);
        if (!Strings.isNullOrEmpty(info.getPath()))
            info.normalizeParameters(explorer.styles()
                    .getLayoutParameterDeclarations(info.getPath(),
                            info.getType(), componentType));
        return info;
    }
    
    /**
     * At each level it tries, in order: the element's parameters, a component configuration
     * matching the info's component type (attribute, then style through the component-part layout
     * paths), the element's own frame attribute, its style, and then the parent. Configuration
     * parameters are collected after the element's own, so with inheritance off they apply only
     * when the element had none.
     */
    private void findComponentFrameLayout(@Nullable Element elem,
            LayoutInfo info) {
        if (elem == null)
            return;
        LayoutType type = info.getType();
        String componentType = info.getComponentType();
        if (info.getParameters().isEmpty())
            info.setParameters(getLayoutParameters(elem, type));
        else if (Boolean.TRUE.equals(inheritParameters))
            info.addParameters(getLayoutParameters(elem, type));
        Element componentConf = getComponentConfiguration(elem,
                componentType);
        if (componentConf != null) {
            if (info.getParameters().isEmpty())
                info.setParameters(getLayoutParameters(componentConf,
                        type));
            else if (Boolean.TRUE.equals(inheritParameters))
                info.addParameters(getLayoutParameters(componentConf,
                        type));
            String path = componentConf.attributeValue(type
                    .getAttributeQName());
            if (!Strings.isNullOrEmpty(path)) {
                info.setPath(path);
                return;
            }
            String style = getLayoutAttributeValue(componentConf, "style");
            if (!Strings.isNullOrEmpty(style)) {
                path = explorer.styles().getComponentPartLayoutPath(style,
                        type, componentType);
                if (!Strings.isNullOrEmpty(path)) {
                    if (path.indexOf('/') != -1)
                        info.setPath(path);
                    else
                        info.setPath(style + '/' + path);
                    if (info.getParameters().isEmpty())
                        info.setParameters(explorer.styles()
                                .getComponentPartLayoutParameters(
                                        style, type, componentType));
                    else if (Boolean.TRUE.equals(inheritParameters))
                        info.addParameters(explorer.styles()
                                .getComponentPartLayoutParameters(
                                        style, type, componentType));
                    return;
                }
            }
        }
        String path = elem.attributeValue(type.getAttributeQName());
        if (!Strings.isNullOrEmpty(path)) {
            info.setPath(path);
            return;
        }
        String style = getElementStyle(elem);
        if (!Strings.isNullOrEmpty(style)) {
            path = explorer.styles().getComponentPartLayoutPath(style,
                    type, componentType);
            if (!Strings.isNullOrEmpty(path)) {
                if (path.indexOf('/') != -1)
                    info.setPath(path);
                else
                    info.setPath(style + '/' + path);
                if (info.getParameters().isEmpty())
                    info.setParameters(explorer.styles()
                            .getComponentPartLayoutParameters(style,
                                    type, componentType));
                else if (Boolean.TRUE.equals(inheritParameters))
                    info.addParameters(explorer.styles()
                            .getComponentPartLayoutParameters(style,
                                    type, componentType));
                return;
            }
        }
        findComponentFrameLayout(elem.getParent(), info);
    }
    
    /**
     * Returns the layout attribute of the first conditional child of elem whose non-blank script
     * evaluates to true. It returns "" when there is no context element, no such child, or no
     * script holds. Scripts see the info's context element, the element the lookup started from,
     * not elem. A child whose script holds but that lacks the layout attribute ends the search
     * with "", which callers treat as no hit. The layout type must define a conditional element
     * name, since Optional.get throws IllegalStateException when it is absent.
     */
    private String getConditionalComponentPartLayout(Element elem,
            LayoutInfo info) {
        if (info.getContextElement() == null)
            return "";
        for (Element layoutElem : Elements.elementIterable(
                elem, info.getType().getConditionalElementQName().get())) {
            String elemLayout = layoutElem.attributeValue(
                    info.getType().getAttributeQName(), "");
            String scriptText = layoutElem.getText();
            if (!StringUtils.isBlank(scriptText)
                    && verifyCondition(info.getContextElement(),
                            scriptText))
                return elemLayout;
        }
        
        return "";
    }
    
    /**
     * Picks the first layout component configuration of elem whose componentType attribute equals
     * componentType. A null element, a null type or no match gives null.
     */
    private Element getComponentConfiguration(@Nullable Element elem,
            @Nullable String componentType) {
        if (elem == null || componentType == null)
            return null;
        for (Element componentConf : LayoutElements
                .getLayoutComponentConfigurations(elem)) {
            if (componentType.equals(componentConf
                    .attributeValue("componentType")))
                return componentConf;
        }
        
        return null;
    }
    
    /**
     * Creates an info and caches it under element and layout type before any walk fills it.
     */
    private LayoutInfo createLayoutInfo(Element elem, LayoutType layoutType) {
        LayoutInfo info = doCreateLayoutInfo(elem, layoutType);
        cacheLayoutInfo(info, elem, layoutType);
        return info;
    }
    
    /**
     * The explicit component type replaces any type doCreateLayoutInfo derived, and the info is
     * cached under the pair of layout type and component type.
     */
    private LayoutInfo createLayoutInfo(Element elem, LayoutType layoutType,
            String componentType) {
        LayoutInfo info = doCreateLayoutInfo(elem, layoutType);
        info.setComponentType(componentType);
        cacheLayoutInfo(info, elem, layoutType, componentType);
        return info;
    }
    
    /**
     * The first condition groups as COMPONENT, or FRAME on a layout component; for those, an
     * interactor element gets its view component's type, and that view component must be present.
     * For ATTRIBUTE, FIELD and EVENT on a layout-namespace element, the element becomes the
     * context element when its kind matches the type. Its component type then comes from the
     * parent layout component's view component. When the layout parent is not a component and elem
     * is an interactor, it comes from elem's own view component instead.
     */
    private LayoutInfo doCreateLayoutInfo(Element elem, LayoutType layoutType) {
        LayoutInfo info = new LayoutInfo(layoutType);
        if (layoutType.equals(LayoutType.COMPONENT)
                || layoutType.equals(LayoutType.FRAME)
                && LayoutComponentElements.is(elem)) {
            if (LayoutInteractorElements.is(elem)) {
                Element comp = LayoutComponentElements
                        .getViewComponent(elem).get();
                info.setComponentType(ViewComponentElements
                        .getType(comp));
            }
        } else if ((layoutType.equals(LayoutType.ATTRIBUTE)
                || layoutType.equals(LayoutType.FIELD)
                || layoutType.equals(LayoutType.EVENT))
                && LAYOUT_NS.equals(elem.getNamespace())) {
            if (LayoutAttributeElements.is(elem)
                    && layoutType.equals(LayoutType.ATTRIBUTE))
                info.setContextElement(elem);
            else if (LayoutFieldElements.is(elem)
                    && layoutType.equals(LayoutType.FIELD))
                info.setContextElement(elem);
            else if (LayoutEventElements.is(elem)
                    && layoutType.equals(LayoutType.EVENT))
                info.setContextElement(elem);
            Element parent = elem.getParent();
            if (parent != null && LayoutElements.is(parent))
                if (LayoutComponentElements.is(parent)) {
                    Optional<Element> comp = LayoutComponentElements
                            .getViewComponent(parent);
                    if (comp.isPresent())
                        info.setComponentType(ViewComponentElements
                                .getType(comp.get()));
                } else if (LayoutInteractorElements.is(elem)) {
                    Optional<Element> comp = LayoutInteractorElements
                            .getViewComponent(elem);
                    if (comp.isPresent())
                        info.setComponentType(ViewComponentElements
                                .getType(comp.get()));
                }
        }
        return info;
    }
    
    /**
     * Collects the direct layout-parameter children of elem whose type attribute equals the layout
     * type's type value, caching per layout type and element. An element with no parameters caches
     * an empty map, so later calls skip the scan. Example: children (name "gap", value "4",
     * matching type) and (name "gap", value "8", another type) give {gap=4}. Missing attributes
     * read as empty strings, and a repeated name keeps its last value.
     */
    private Map<String, String> getLayoutParameters(Element elem,
            LayoutType layoutType) {
        Map<Element, Map<String, String>> typeParams = params
                .get(layoutType);
        if (typeParams == null) {
            typeParams = new HashMap<Element, Map<String, String>>();
            params.put(layoutType, typeParams);
        }
        Map<String, String> values = typeParams
                .get(elem);
        if (values == null) {
            values = new HashMap<String, String>();
            String paramType = layoutType.getTypeValue();
            for (Element paramElem : Elements.elementIterable(
                    elem, ElementNames.LAYOUT_PARAMETER)) {
                String name = paramElem.attributeValue("name", "");
                String value = paramElem.attributeValue("value", "");
                String type = paramElem.attributeValue("type", "");
                if (type.equals(paramType))
                    values.put(name, value);
            }
            
            typeParams.put(elem, values);
            return values;
        } else {
            return values;
        }
    }
    
    /**
     * Decides the inheritance flag once per finder. It is true for mobile applications. Otherwise
     * it is true only when the interaction model of elem's web project has a
     * layout:inheritParameters attribute exactly equal to "true". Later calls keep the first
     * answer, whatever element they pass.
     */
    private void setInheritParameters(Element elem) {
        if (inheritParameters != null)
            return;
        if (context.getApplicationType() == ApplicationType.MOBILE) {
            inheritParameters = Boolean.TRUE;
            return;
        } else {
            Element webModel = WebProjectElements
                    .getInteractionModel(MElements
                            .getWebProject(elem));
            inheritParameters = "true".equals(webModel
                    .valueOf("@layout:inheritParameters")) ? Boolean.TRUE : Boolean.FALSE;
            return;
        }
    }
    
    /**
     * A null element never has cached manager info.
     */
    @Nullable
    private LayoutManagerInfo getCachedLayoutManagerInfo(@Nullable Element elem,
            LayoutManagerType layoutManagerType) {
        if (elem != null) {
            Map<Element, LayoutManagerInfo> infosByElem = managerInfos
                    .get(layoutManagerType);
            if (infosByElem != null)
                return infosByElem.get(elem);
        }
        return null;
    }
    
    /**
     * Null elements are not cached, so each lookup on one builds a fresh info.
     */
    private void cacheLayoutManagerInfo(LayoutManagerInfo info,
            @Nullable Element elem, LayoutManagerType layoutManagerType) {
        if (elem != null) {
            Map<Element, LayoutManagerInfo> infosByElem = managerInfos
                    .get(layoutManagerType);
            if (infosByElem == null) {
                infosByElem = new HashMap<Element, LayoutManagerInfo>();
                managerInfos.put(layoutManagerType, infosByElem);
            }
            infosByElem.put(elem, info);
        }
    }
    
    /**
     * Serves the memo filled by findLayoutManagerType; null elements always miss.
     */
    @Nullable
    private LayoutManagerType getCachedLayoutManagerType(@Nullable Element elem) {
        if (elem != null)
            return managerTypes.get(elem);
        else
            return null;
    }
    
    private void cacheLayoutManagerType(LayoutManagerType layoutManagerType,
            @Nullable Element elem) {
        if (elem != null)
            managerTypes.put(elem, layoutManagerType);
    }
    
    /**
     * Serves the lookups that do not fix a component type. A miss for a layout type not yet seen
     * returns null without creating its map.
     */
    @Nullable
    private LayoutInfo getCachedLayoutInfo(@Nullable Element elem,
            LayoutType layoutType) {
        if (elem != null) {
            Map<Element, LayoutInfo> infosByElem = infos.get(layoutType);
            if (infosByElem != null)
                return infosByElem.get(elem);
        }
        return null;
    }
    
    private void cacheLayoutInfo(LayoutInfo info, @Nullable Element elem,
            LayoutType layoutType) {
        if (elem != null) {
            Map<Element, LayoutInfo> infosByElem = infos.get(layoutType);
            if (infosByElem == null) {
                infosByElem = new HashMap<Element, LayoutInfo>();
                infos.put(layoutType, infosByElem);
            }
            infosByElem.put(elem, info);
        }
    }
    
    /**
     * The key object is rebuilt for every probe. It compares by value, so a probe with equal
     * layout and component types finds the stored map.
     */
    @Nullable
    private LayoutInfo getCachedLayoutInfo(@Nullable Element elem,
            LayoutType layoutType, String componentType) {
        if (elem != null) {
            Map<Element, LayoutInfo> infosByElem = infosWithCompType
                    .get(new LayoutAndCompType(layoutType,
                            componentType));
            if (infosByElem != null)
                return infosByElem.get(elem);
        }
        return null;
    }
    
    /**
     * A null component type is a valid key part, distinct from every non-null type.
     */
    private void cacheLayoutInfo(LayoutInfo info, @Nullable Element elem,
            LayoutType layoutType, String componentType) {
        if (elem != null) {
            LayoutAndCompType key = new LayoutAndCompType(layoutType,
                    componentType);
            Map<Element, LayoutInfo> infosByElem = infosWithCompType
                    .get(key);
            if (infosByElem == null) {
                infosByElem = new HashMap<Element, LayoutInfo>();
                infosWithCompType.put(key, infosByElem);
            }
            infosByElem.put(elem, info);
        }
    }
    
    /**
     * Drops every cached entry whose element's qualified tag name is not in validTagNames. This
     * covers the manager-type, manager-info, both layout-info and both parameter caches. Entries
     * are kept or removed by tag name, so all elements sharing a listed name survive together.
     * Names are compared with their prefix, as getQualifiedName returns them. The manager
     * parameter declarations and the inheritance flag are left unchanged.
     */
    public void discardLayoutCache(Set<String> validTagNames) {
        // Removal goes through the iterator because changing a HashMap directly during iteration
        // makes its fail-fast iterator throw ConcurrentModificationException.
        for (Iterator<Map.Entry<Element, LayoutManagerType>> iterator = managerTypes
                .entrySet().iterator(); iterator.hasNext(); ) {
            Element elem = iterator.next().getKey();
            if (!validTagNames.contains(elem.getQualifiedName()))
                iterator.remove();
        }
        
        for (Map<Element, LayoutManagerInfo> map : managerInfos.values()) {
            for (Iterator<Map.Entry<Element, LayoutManagerInfo>> iterator = map
                    .entrySet().iterator(); iterator.hasNext(); ) {
                Element elem = iterator.next().getKey();
                if (!validTagNames.contains(elem.getQualifiedName()))
                    iterator.remove();
            }
        }
        
        // Both layout-info caches hold maps of the same shape, so one loop prunes them together.
        for (Map<Element, LayoutInfo> map : Iterables.concat(
                infos.values(), infosWithCompType.values())) {
            for (Iterator<Map.Entry<Element, LayoutInfo>> iterator = map
                    .entrySet().iterator(); iterator.hasNext(); ) {
                Element elem = iterator.next().getKey();
                if (!validTagNames.contains(elem.getQualifiedName()))
                    iterator.remove();
            }
        }
        
        for (Map<Element, Map<String, String>> map : managerParams.values()) {
            for (Iterator<Map.Entry<Element, Map<String, String>>> iterator = map
                    .entrySet().iterator(); iterator.hasNext(); ) {
                Element elem = iterator.next().getKey();
                if (!validTagNames.contains(elem.getQualifiedName()))
                    iterator.remove();
            }
        }
        
        for (Map<Element, Map<String, String>> map : params.values()) {
            for (Iterator<Map.Entry<Element, Map<String, String>>> iterator = map
                    .entrySet().iterator(); iterator.hasNext(); ) {
                Element elem = iterator.next().getKey();
                if (!validTagNames.contains(elem.getQualifiedName()))
                    iterator.remove();
            }
        }
        
    }
    
    /**
     * Walks up from elem. The element's own attribute for the page type wins; next comes the page
     * its style declares. A style page is always returned as the style, '/', then the page,
     * whereas layout paths get the style prefix only when they lack a '/'. Returns null when no
     * ancestor supplies a page. Results are not cached.
     */
    public String findStylePage(@Nullable Element elem, StylePageType pageType) {
        if (elem == null)
            return null;
        String path = elem.attributeValue(pageType.getAttributeQName());
        if (!Strings.isNullOrEmpty(path))
            return path;
        String style = getElementStyle(elem);
        if (!Strings.isNullOrEmpty(style)) {
            path = explorer.styles().getStylePage(style, pageType);
            if (!Strings.isNullOrEmpty(path))
                return style + '/' + path;
        }
        return findStylePage(elem.getParent(), pageType);
    }
    
    /**
     * Returns the layout:style attribute or, for a web project element without one, the styling
     * profile's default style. Walks that reach the web project therefore fall back to that
     * default. The attribute reader gives "" rather than null when the attribute is missing.
     */
    private String getElementStyle(Element elem) {
        String style = getLayoutAttributeValue(elem, "style");
        if (Strings.isNullOrEmpty(style) && elem != null
                && WebProjectElements.is(elem))
            style = context.getStylingProfile().getDefaultStyle();
        return style;
    }
    
    /**
     * Picks the first layout type that supports conditionType, in the order
     * LayoutType.forTargetElement lists them for elem's name. Throws IllegalArgumentException,
     * with the condition type in the message, when none does.
     */
    public ConditionInfo findCondition(Element elem,
            ConditionType conditionType) {
        LayoutType layoutType = null;
        for (LayoutType applicableLayoutType : LayoutType.forTargetElement(elem.getQName())) {
            if (!conditionType.isSupported(applicableLayoutType))
                continue;
            layoutType = applicableLayoutType;
            break;
        }
        
        Preconditions
                .checkArgument(
                        layoutType != null, "%s not supported by any layout",
                        conditionType);
        return findCondition(elem, layoutType, conditionType);
    }
    
    /**
     * Resolves the attribute and element names for this layout and condition type, then starts the
     * upward search with elem as both the context and the current element.
     */
    public ConditionInfo findCondition(Element elem, LayoutType layoutType,
            ConditionType conditionType) {
        QName expAttrName = conditionType
                                                 .getExpressionAttributeName(layoutType);
        QName varAttrName = conditionType
                                                 .getVariableAttributeName(layoutType);
        QName negAttrName = conditionType
                                                 .getNegatedAttributeName(layoutType);
        QName elementName = conditionType
                                                 .getConditionalElementName(layoutType);
        return doFindCondition(elem, elem, expAttrName, varAttrName,
                negAttrName, elementName, conditionType);
    }
    
    /**
     * At each level, a conditional child is checked first when a conditional element name is
     * defined. If its script holds, its condition attribute gives a non-variable condition, or
     * else its conditionVariable attribute gives a variable one; failing both, the result is none
     * and the search ends. A missing child or a false script falls through to the expression
     * attribute, then the variable attribute, on the same element. Otherwise the parent is
     * searched, and beyond the root the result is none. Scripts always see the original context
     * element.
     */
    private ConditionInfo doFindCondition(@Nullable Element ctxElement,
            Element elem, QName expAttrName, QName varAttrName,
            QName negAttrName, QName elementName, ConditionType condType) {
        if (elementName != null) {
            // Only the first child with the conditional name is examined.
            Element conditionalElem = elem.element(elementName);
            if (conditionalElem != null
                    && verifyCondition(ctxElement,
                            conditionalElem.getText())) {
                String condId = conditionalElem
                                                               .attributeValue("condition");
                if (condId != null)
                    return new ConditionInfo(condType, condId, false,
                            false);
                condId = conditionalElem
                                            .attributeValue("conditionVariable");
                if (condId != null)
                    return new ConditionInfo(condType, condId, true,
                            false);
                else
                    return ConditionInfo.noneOf(condType);
            }
        }
        String condId = elem.attributeValue(expAttrName);
        boolean variable = false;
        if (condId == null) {
            condId = elem.attributeValue(varAttrName);
            if (condId != null)
                variable = true;
        }
        if (condId != null) {
            // Negation applies only to conditions taken from attributes, and the value must be
            // exactly "true".
            boolean negated = "true".equals(elem.attributeValue(negAttrName));
            return new ConditionInfo(condType, condId, variable,
                    negated);
        }
        Element parent = elem.getParent();
        if (parent != null)
            return doFindCondition(ctxElement, parent, expAttrName,
                    varAttrName, negAttrName, elementName, condType);
        else
            return ConditionInfo.noneOf(condType);
    }
    
    /**
     * Runs scriptText with the context's default Groovy runner, binding element to elem and
     * getById to a closure over the explorer. A null result is false. Any other result is true
     * only if its string form parses as true, ignoring case, so Boolean.TRUE or "TRUE" pass while
     * 1 or "yes" do not. A TransformException is rethrown unchecked through Throwables.propagate.
     */
    private boolean verifyCondition(@Nullable Element elem, String scriptText) {
        Map<String, Object> vars = Maps.newHashMapWithExpectedSize(2);
        vars.put("element", elem);
        vars.put("getById", GET_BY_ID_CLOSURE);
        try {
            Object result = context.getDefaultGroovyRunner()
                    .evaluateScript(
                            scriptText, vars);
            if (result == null)
                return false;
            else
                return Boolean.parseBoolean(result.toString());
        } catch (TransformException e) {
            throw Throwables.propagate(e);
        }
    }
    
    /**
     * Lets the styling profile replace the resolved path for the info's type. A null answer keeps
     * the current path, which is itself unset when the walk found nothing.
     */
    private void translateInfo(LayoutInfo info) {
        String translatedPath = context.getStylingProfile()
                .getTranslatedLayoutPath(info.getPath(), info.getType());
        if (translatedPath != null)
            info.setPath(translatedPath);
    }
    
    /**
     * Reads an attribute in the layout namespace and gives "" when it is missing, so callers can
     * test the result with Strings.isNullOrEmpty.
     */
    private static String getLayoutAttributeValue(Element element, String localName) {
        return element.attributeValue(QName.get(localName, LAYOUT_NS), "");
    }
    
    /**
     * Exposed to condition scripts as getById. It is an instance field so it can reach explorer,
     * which it reads at call time rather than at construction. Groovy dispatches a call on the
     * closure to doCall, and the argument is turned into a string with ObjectUtils.toString before
     * the lookup.
     */
    private final Closure<Object> GET_BY_ID_CLOSURE = new Closure<Object>(
            null) {
        
        public Object doCall(Object obj) {
            return explorer.getById(ObjectUtils.toString(obj));
        }
        
    };
    
    
    /**
     * Key for infosWithCompType, pairing a layout type with a component type that may be null.
     */
    private static final class LayoutAndCompType {
        
        final LayoutType layoutType;
        
        final String componentType;
        
        LayoutAndCompType(LayoutType layoutType, String componentType) {
            this.layoutType = layoutType;
            this.componentType = componentType;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof LayoutAndCompType))
                return false;
            LayoutAndCompType that = (LayoutAndCompType) obj;
            return Objects.equal(layoutType, that.layoutType)
                    && Objects.equal(componentType, that.componentType);
        }
        
        @Override
        public int hashCode() {
            // Hashes only the layout type, which equal keys always share, so it agrees with
            // equals. Keys for different component types of the same layout type land in one
            // bucket and equals tells them apart.
            return Objects.hashCode(layoutType);
        }
    }

}
