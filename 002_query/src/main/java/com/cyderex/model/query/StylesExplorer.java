/*
 * Answers queries about style plugins: where each style lives, what its configuration XML says
 * about layouts, layout parameters, style pages, output folder and resources, and where layout and
 * style-page files sit on disk. The set of styles comes from the context's style plugin
 * directories and is held as a map of Info records, each of which parses its configuration file
 * lazily on first use. Derived results such as component configurations, parameter declarations,
 * custom locations, the directory lookup and resources are built by initializers passed to the
 * inherited cache. Layout and page paths take the form "style/name": the part before the first
 * slash picks the style directory and the rest names the file.
 */
package com.cyderex.model.query;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;
import static com.cyderex.commons.dom4j.Elements2.attributeTokens;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.io.Files;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.Constants;
import com.cyderex.model.layout.LayoutType;
import com.cyderex.model.layout.StylePageType;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.layout.LocationInfo;
import com.cyderex.model.query.layout.resources.Reference;
import com.cyderex.model.query.layout.resources.Resource;
import com.cyderex.model.query.mixin.OptionalToNullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.dom4j.Attribute;
import org.dom4j.Element;

public final class StylesExplorer extends AbstractSpecialExplorer<Explorer> {
  /**
   * Templates are scanned with regular expressions over raw text, not parsed as XML; a tag runs
   * from "<wr:LayoutParameter" to the first '>', and each attribute pattern lazily matches up to
   * the next double quote.
   */
  private static final Pattern PARAM_TAG_PATTERN = 
    Pattern.compile("<wr:LayoutParameter[^>]*>");
  private static final Pattern PARAM_NAME_PATTERN = 
    Pattern.compile("name=\".*?\"");
  private static final Pattern PARAM_LABEL_PATTERN = 
    Pattern.compile("label=\".*?\"");
  private static final Pattern PARAM_DEFAULT_PATTERN = 
    Pattern.compile("default=\".*?\"");
  private static final Pattern PARAM_TYPE_PATTERN = 
    Pattern.compile("type=\".*?\"");
  private static final Pattern PARAM_VALUES_PATTERN = 
    Pattern.compile("values=\".*?\"");
  /**
   * Matches a whole extension of the form ".x.<layout extension>", case-insensitively, capturing
   * x; used to stop custom extensions from reusing the suffix of a built-in layout type.
   */
  private static final Pattern DEFAULT_LAYOUT_FILE_EXTENSION_PATTERN = 
    Pattern.compile("(?i)\\.([^\\.]+)\\." + Pattern.quote(Constants.LAYOUT_FILE_EXTENSION));
  /**
   * Group 1 holds everything between the tag name and the first '>', with a trailing '/' left out
   * by the optional "/?"; the attribute pattern below then pulls name="value" pairs out of that
   * group.
   */
  private static final Pattern CUSTOM_LOCATIONS_PATTERN = 
    Pattern.compile("<wr:CustomLocation(.*?)/?>");
  private static final Pattern CUSTOM_LOCATION_ATTRIBUTES_PATTERN = 
    Pattern.compile("\\b(\\w+)=\"([^\"]*)\"");
  private static final Pattern DEFAULT_STYLE_PAGE_FILE_EXTENSION_PATTERN = 
    Pattern.compile("(?i)\\.([^\\.]+)\\." + Pattern.quote(Constants.STYLE_PAGE_FILE_EXTENSION));
  
  
  /**
   * Per-style record; it is an inner class because parsing goes through the outer explorer. The
   * directory is stored in canonical form.
   */
  private final class Info {
    private final String name;
    private final File directory;
    /**
     * Stays null until getConfiguration first succeeds.
     */
    @Nullable
    private Element configuration = null;
    
    
    private Info(String name, File directory) {
      this.name = name;
      this.directory = directory;
    }
    
    
    protected File getDirectory() {
      return directory;
    }
    
    protected Element getConfiguration() {
      // Parses the style configuration file in the directory on first use. Any failure is rethrown
      // as a RuntimeException naming the style, and because the field stays null, the next call
      // tries to parse again.
      if (configuration == null) {
        File layoutXmlFile = new File(directory, Constants.STYLE_CONFIGURATION_FILE_NAME);
        try {
          configuration = explorer.parseXMLFile(layoutXmlFile).getRootElement();
        } catch (Exception e) {
          throw new RuntimeException("Could not parse style configuration file for '" + name + "'");
        }
      }
      return configuration;
    }
  }
  
  /**
   * Two views of a style's resources, built together: the winning declaration for each name, and
   * every declaration for each name, ordered from the most derived style down to the builtin one.
   */
  private static final class AvailableResources {
    final Map<String,Resource> byName;
    final Map<String,List<Resource>> listsByName;
    
    
    private AvailableResources(Map<String,Resource> byName, Map<String,List<Resource>> listsByName) {
      this.byName = ImmutableMap.copyOf(byName);
      this.listsByName = ImmutableMap.copyOf(listsByName);
    }
  }
  
  
  StylesExplorer(Explorer explorer) {
    super(explorer);
  }
  
  public Set<String> getConfigured() {
    return doGetInfos().keySet();
  }
  
  public Element getConfiguration(String style) {
    return doGetInfo(style).getConfiguration();
  }
  
  @MixinMethod(documented = true, name ="getStyleDirectory")
  public File getDirectory(String style) {
    return doGetInfo(style).getDirectory();
  }

  /**
   * Throws NullPointerException for a null style and IllegalArgumentException for a name that is
   * not among the configured styles; per-style queries reach this check through getConfiguration
   * or getDirectory.
   */
  private Info doGetInfo(String style){
    Preconditions.checkNotNull(style);
    
    Info info = doGetInfos().get(style);
    Preconditions.checkArgument(info != null,"Unknown style '%s'",style);
    
    return info;
  }
  
  private Map<String, Info> doGetInfos() {
    // Built in one pass over the context's style plugin directories. getCanonicalFile can throw
    // IOException, which is why the initializer declares it.
    return cache.get(new Cache.Initializer0<Map<String, Info>>() {
	  public Map<String, Info> init() throws IOException {
		ImmutableMap.Builder<String, Info> result = ImmutableMap.builder();
		  for (Map.Entry<String, File> entry : context.getStylePluginDirs()
		      .entrySet()) {
		    String name = entry.getKey();
		    File styleDir = entry.getValue();
		    result.put(name, new Info(name, styleDir.getCanonicalFile()));
		  }
		return result.build();
	  }
	});
  }
  
  public String getNonComponentLayoutPath(String style,LayoutType layoutType){
    // Reads the root attribute named by the layout type, or "" when it is absent.
    return getConfiguration(style).attributeValue(layoutType.getLayoutConfAttributeName(),"");
  }
  
  /**
   * Unlike getComponentPartLayoutPath, this has no fallback to the style-level attribute: a null
   * component type, an unknown component or an empty attribute all give "".
   */
  public String getComponentLayoutPath(String style,LayoutType layoutType,@Nullable String componentType){
    
    if(componentType != null){
      Optional<Element> compConf = doGetComponentConfiguration(style, componentType);

      if(compConf.isPresent()){
        
        String path = compConf.get().attributeValue(layoutType.getLayoutConfAttributeName(),"");
        if(!path.equals(""))
          return path;
      }
    }
    
    return "";
  }
  
  public String getComponentPartLayoutPath(String style,LayoutType layoutType,@Nullable String componentType){
    
    if(componentType != null){
      Optional<Element> compConf = doGetComponentConfiguration(style, componentType);

      if(compConf.isPresent()){
        
        String path = compConf.get().attributeValue(layoutType.getLayoutConfAttributeName(),"");
        if(!path.equals(""))
          return path;
      }
    }
    
    // Reached when the component type is null, has no ComponentConfiguration, or leaves this
    // layout type's attribute empty; for example, a component without the attribute resolves to
    // the root element's value.
    return getConfiguration(style).attributeValue(layoutType.getLayoutConfAttributeName(),"");
  }

  private Optional<Element> doGetComponentConfiguration(String style, String componentType) {
    Preconditions.checkNotNull(style);
    Preconditions.checkNotNull(componentType);
    // ComponentConfiguration children are indexed by their componentType attribute, and a missing
    // attribute gives the key "". Two entries with the same key make the ImmutableMap build throw
    // IllegalArgumentException.
    Map<String, Element> configs = cache.get(style, new Cache.Initializer1<String, Map<String, Element>>() {
      public Map<String, Element> init(String style) {
        ImmutableMap.Builder<String, Element> result = ImmutableMap.builder();
        Element conf = getConfiguration(style);
        for (Element componentConf : Elements.elementIterable(conf, "ComponentConfiguration")) {
          result.put(componentConf.attributeValue("componentType", ""),  componentConf);
        }
        return result.build();
      }
    });
    // Absent when the style declares no configuration for this component type.
    return Optional.<Element> fromNullable(configs.get(componentType));
  }
  
  public Map<String,String> getNonComponentLayoutParameters(String style,LayoutType layoutType){
    Map<String,String> values = Maps.newHashMap();
    Element conf = getConfiguration(style);
    
    // Keeps only root-level LayoutParameter children whose type equals the layout type's type
    // value; if a name repeats, the later element overwrites the earlier one. For example, a
    // matching parameter with name "width" and value "10" gives {width=10}.
    for(Element paramElem : Elements.elementIterable(conf,"LayoutParameter")){
      String name = paramElem.attributeValue("name","");
      String value = paramElem.attributeValue("value","");
      String type = paramElem.attributeValue("type","");
      if(type.equals(layoutType.getTypeValue()))
        values.put(name,value);
    }
    
    return values;
  }
  
  /**
   * Reads component-level parameters only; the result is an empty mutable map when the component
   * type is null or not configured.
   */
  public Map<String,String> getComponentLayoutParameters(String style,LayoutType layoutType, @Nullable String componentType){
    Map<String,String> values = Maps.newHashMap();
    
    if(componentType != null){
      Optional<Element> componentConf = doGetComponentConfiguration(style, componentType);

      if(componentConf.isPresent()){
        for(Element paramElem : Elements.elementIterable(componentConf.get(),"LayoutParameter")){
          String name = paramElem.attributeValue("name","");
          String value = paramElem.attributeValue("value","");
          String type = paramElem.attributeValue("type","");
          if(type.equals(layoutType.getTypeValue()))
            values.put(name,value);
        }
        
        return values;
      }
    }
    
    return values;
  }
  
  /**
   * Falls back to style-level parameters in two cases: there is no component type or no component
   * configuration, or a configured component contributes no matching parameters and has no layout
   * path of its own for this type.
   */
  public Map<String,String> getComponentPartLayoutParameters(String style,LayoutType layoutType, @Nullable String componentType){
    Map<String,String> values = Maps.newHashMap();
    
    if(componentType != null){
      Optional<Element> componentConf = doGetComponentConfiguration(style, componentType);

      if(componentConf.isPresent()){
        for(Element paramElem : Elements.elementIterable(componentConf.get(),"LayoutParameter")){
          String name = paramElem.attributeValue("name","");
          String value = paramElem.attributeValue("value","");
          String type = paramElem.attributeValue("type","");
          if(type.equals(layoutType.getTypeValue()))
            values.put(name,value);
        }
        
        // A component that sets its own layout path for this type gets no style-level parameters,
        // even when it declares none.
        if(values.isEmpty() && componentConf.get().attributeValue(layoutType.getLayoutConfAttributeName(),"").equals("")){
          Element conf = getConfiguration(style);
          
          for(Element paramElem : Elements.elementIterable(conf,"LayoutParameter")){
            String name = paramElem.attributeValue("name","");
            String value = paramElem.attributeValue("value","");
            String type = paramElem.attributeValue("type","");
            if(type.equals(layoutType.getTypeValue()))
              values.put(name,value);
          }
          
          return values;
        }
        
        return values;
      }
    }
    
    Element conf = getConfiguration(style);
    
    for(Element paramElem : Elements.elementIterable(conf,"LayoutParameter")){
      String name = paramElem.attributeValue("name","");
      String value = paramElem.attributeValue("value","");
      String type = paramElem.attributeValue("type","");
      if(type.equals(layoutType.getTypeValue()))
        values.put(name,value);
    }
    
    return values;
  }
  
  @MixinMethod(documented = true)
  public Map<String, Map<String, String>> getLayoutParameterDeclarations(
      final String path, final LayoutType layoutType,
      @Nullable final String componentType) {
    checkNotNull(path);
    checkNotNull(layoutType);
    // The cache key encodes every input that selects the file. For example, PAGE with path
    // "S/main" gives "PAGE:S/main", and COMPONENT with component type "Button" gives
    // "COMPONENT:Button/S/main".
    String key = path;
    if (layoutType.equals(LayoutType.COMPONENT)) {
      // A component layout cannot be located without a component type, so an empty map is returned
      // without touching the cache.
      if (isNullOrEmpty(componentType)) {
        return ImmutableMap.of();
      }
      key = componentType + '/' + key;
    }
    key = layoutType.name() + ':' + key;
    return cache.get(key, new Cache.Initializer1<String, Map<String, Map<String, String>>>() {
      public Map<String, Map<String, String>> init(String key) throws Exception {
        ImmutableMap.Builder<String, Map<String, String>> result =
            ImmutableMap.builder();
        parseLayoutParameterDeclarations(path, layoutType, componentType, result);
        return result.build();
      }
      
      private void parseLayoutParameterDeclarations(String path,
          LayoutType layoutType, String componentType,
          ImmutableMap.Builder<String, Map<String, String>> declarations)
          throws IOException {
        // Reads the whole template using the platform default charset.
        File layoutFile = getLayoutFile(path, layoutType, componentType);
        String content = Files.toString(layoutFile, Charset.defaultCharset());
        Matcher matcher = PARAM_TAG_PATTERN.matcher(content);
        // Each tag yields label, type, values and default, each "" when missing. A parameter name
        // that repeats in the template makes the builder throw when build is called.
        while (matcher.find()) {
          String tag = matcher.group();
          String name = getAttributeValue(PARAM_NAME_PATTERN.matcher(tag));
          Map<String, String> tagAtts = new HashMap<String, String>();
          tagAtts.put("label", getAttributeValue(PARAM_LABEL_PATTERN.matcher(
              tag)));
          tagAtts.put("type", getAttributeValue(PARAM_TYPE_PATTERN.matcher(tag)));
          tagAtts.put("values", getAttributeValue(PARAM_VALUES_PATTERN.matcher(
              tag)));
          tagAtts.put("default", getAttributeValue(PARAM_DEFAULT_PATTERN.matcher(
              tag)));
          declarations.put(name, tagAtts);
        }
      }
      
      // Resolves the ".template" file, not the file with the layout extension that the public
      // getLayoutFile methods return; for example, "S/main" with PAGE becomes <S
      // dir>/main.<suffix>.template.
      private File getLayoutFile(String path,
          LayoutType layoutType, String componentType) {
        List<String> pathParts = Lists.newArrayList(Splitter.on('/').limit(2)
            .split(path));
        String style = pathParts.get(0);
        String layoutName = pathParts.get(1);
        File styleDir = getDirectory(style);
        String templateFileName = layoutName + '.' + layoutType.getFileSuffix() +
            ".template";
        if (layoutType.equals(LayoutType.COMPONENT)) {
          return new File(styleDir, "Components/" + componentType + '/' +
              templateFileName);
        } else {
          return new File(styleDir, templateFileName);
        }
      }
      
      // Only the first match is used, and only &amp; is unescaped; a missing attribute yields an
      // empty string.
      private String getAttributeValue(Matcher matcher) {
        if (matcher.find()) {
          String attr = matcher.group();
          // Takes the text between the first and last quote of the match; for example, label="A
          // &amp; B" gives "A & B".
          return attr.substring(attr.indexOf('"') + 1, attr
              .lastIndexOf('"')).replace("&amp;", "&");
        }
        return "";
      }
    });
  }
  
  public boolean hasIndependentlyRenderedChildren(String path, LayoutType layoutType) {
    checkNotNull(path);
    checkNotNull(layoutType);
    // Page, screen, grid and frame layouts report true, and component, attribute, field and event
    // layouts report false. A cell layout reports true only when the styling profile treats the
    // path as a simple or framed stack cell layout.
    switch (layoutType) {
    case PAGE:
    case SCREEN:
    case GRID:
      return true;
    case CELL:
      StylingProfile stylingProfile = context.getStylingProfile();
      if (stylingProfile.isSimpleStackCellLayout(path)
          || stylingProfile.isFramedStackCellLayout(path)) {
        return true;
      } else {
        return false;
      }
    case FRAME:
      return true;
    case COMPONENT:
    case ATTRIBUTE:
    case FIELD:
    case EVENT:
      return false;
    default:
      // Reached only for a LayoutType constant that is not listed above; with assertions disabled,
      // the method answers false.
      assert false;
      return false;
    }
  }
  @MixinMethod(documented = true)
  public File getLayoutFile(String path, LayoutType layoutType) {
    checkNotNull(path);
    // Component layouts live in a per-component folder, so they must use the overload that takes a
    // component type.
    checkArgument(!LayoutType.COMPONENT.equals(layoutType),
        "%s layout does always depend on component type",
        layoutType);
    // For "S/main" with a non-component type, the file is <S dir>/main.<type suffix>.<layout
    // extension>.
    return doGetLayoutFile(path, "", doGetDefaultLayoutFileExtension(layoutType));
  }
  
  @MixinMethod(documented = true)
  public File getLayoutFile(String path, LayoutType layoutType, String componentType) {
    checkNotNull(path);
    checkArgument(LayoutType.COMPONENT.equals(layoutType),
        "%s layout does not depend on component type",
        layoutType);
    checkNotNull(componentType);
    // For example, "S/main" with component type "Button" gives <S
    // dir>/Components/Button/main.<component suffix>.<layout extension>.
    return doGetLayoutFile(path, 
                           "Components/" + componentType + '/',
                           doGetDefaultLayoutFileExtension(layoutType));
  }
  
  @MixinMethod(documented = true)
  public File getLayoutFile(String path, String customExtension) {
    checkNotNull(path);
    checkNotNull(customExtension);
    // A custom extension shaped like a default one, where the lowercased middle part is a layout
    // type's file suffix, is rejected so that it cannot alias a built-in layout type. Any other
    // extension is used as given.
    Matcher m = DEFAULT_LAYOUT_FILE_EXTENSION_PATTERN.matcher(customExtension);
    if (m.matches()) {
      String fileSuffix = m.group(1).toLowerCase();
      checkArgument(!LayoutType.isFileSuffix(fileSuffix), "Layout file extension '%s' is reserved", customExtension);
    }
    return doGetLayoutFile(path, "", customExtension);
  }
  
  private String doGetDefaultLayoutFileExtension(LayoutType layoutType) {
    return "." + layoutType.getFileSuffix() + "." + Constants.LAYOUT_FILE_EXTENSION;
  }
  
  private File doGetLayoutFile(String path, 
                               String fileNamePrefix,
                               String fileNameSuffix) {
    assert path != null;
    assert fileNamePrefix != null;
    assert fileNameSuffix != null;
    
    // limit(2) splits only at the first slash, so "S/a/b" gives style S and layout name "a/b". A
    // path without a slash has no second part, and get(1) throws IndexOutOfBoundsException.
    List<String> pathParts = Lists.newArrayList(Splitter.on('/').limit(2).split(path));
    String style = pathParts.get(0);
    String layoutName = pathParts.get(1);

    // An unknown style fails here with IllegalArgumentException via doGetInfo.
    File styleDir = getDirectory(style);

    String fileName = fileNamePrefix + layoutName + fileNameSuffix;
    return new File(styleDir,fileName);
  }
  
  public List<LocationInfo> getCustomLocations(File templateFile) {
    // Results are cached per template file.
    return cache.get(templateFile, new Cache.Initializer1<File, List<LocationInfo>>() {
      public List<LocationInfo> init(File templateFile) throws IOException {
        ImmutableList.Builder<LocationInfo> result = ImmutableList.builder();
        findCustomLocationInfos(templateFile, result);
        return result.build();
      }
    
      private void findCustomLocationInfos(File templateFile,
                                           ImmutableList.Builder<LocationInfo> result)
            throws IOException {
        String content = Files.toString(templateFile, Charset.defaultCharset());
        Matcher tagMatch = CUSTOM_LOCATIONS_PATTERN.matcher(content);
        // Tags without a name attribute are skipped. usedInHead is true only for the exact value
        // "true", and idePosition stays absent when its attribute is missing.
        while (tagMatch.find()) {
          Map<String, String> attributes = Maps.newHashMapWithExpectedSize(4);
          Matcher attrMatch = CUSTOM_LOCATION_ATTRIBUTES_PATTERN.matcher(tagMatch.group(1));
          while (attrMatch.find()) {
            attributes.put(attrMatch.group(1), attrMatch.group(2));
          }
          String name = attributes.get("name");
          boolean usedInHead = "true".equals(attributes.get("usedInHead"));
          String idePositionValue = attributes.get("idePosition");
          LocationInfo.IdePosition idePosition = idePositionValue != null ?
              LocationInfo.IdePosition.forAttributeValue(idePositionValue) :
              null;
          if (name != null) {
            result.add(new LocationInfo(name, usedInHead,
                Optional.fromNullable(idePosition)));
          }
        }
      }
    });
  }
  
  /**
   * The attribute is named by the local name of the page type's QName; the result is "" when that
   * attribute is absent.
   */
  public String getStylePage(String style,StylePageType type){
    return getConfiguration(style).attributeValue(type.getAttributeQName().getName(),"");
  }
  
  @MixinMethod(documented = true)
  public File getStylePageFile(String path, StylePageType type) {
    checkNotNull(path);
    checkNotNull(type);
    return doGetStylePageFile(path, "", doGetDefaultStylePageFileExtension(type));
  }

  public File getStylePageFile(String path, String customExtension) {
    checkNotNull(path);
    checkNotNull(customExtension);
    // Applies the same reserved-suffix rule as the custom layout extension: an extension
    // ".x.<style page extension>" whose x is a style page type's file suffix is refused.
    Matcher m = DEFAULT_STYLE_PAGE_FILE_EXTENSION_PATTERN.matcher(customExtension);
    if (m.matches()) {
      String fileSuffix = m.group(1).toLowerCase();
      checkArgument(!StylePageType.isFileSuffix(fileSuffix), 
        "Style page file extension '%s' is reserved", customExtension);
    }
    return doGetStylePageFile(path, "", customExtension);
  }
  
  private String doGetDefaultStylePageFileExtension(StylePageType stylePageType) {
    return "." + stylePageType.getFileSuffix() + "." + Constants.STYLE_PAGE_FILE_EXTENSION;
  }
  
  private File doGetStylePageFile(String path, 
      String fileNamePrefix,
      String fileNameSuffix) {
    assert path != null;
    assert fileNamePrefix != null;
    assert fileNameSuffix != null;
    
    // Follows the same path rule as doGetLayoutFile: the style comes before the first slash and
    // the page name after it.
    List<String> pathParts = Lists.newArrayList(Splitter.on('/').limit(2).split(path));
    String style = pathParts.get(0);
    String pageName = pathParts.get(1);

    File styleDir = getDirectory(style);
    
    String fileName = fileNamePrefix + pageName + fileNameSuffix;
    return new File(styleDir, fileName);
    
  }
  

  
  @MixinMethod(documented = true,name = "getLayoutFileStyle")
  @MixinConverter(OptionalToNullable.class)
  public Optional<String> getFileStyle(File layoutFile){
    // Inverting the style-to-directory BiMap gives a lookup from directory to style. Ancestors are
    // compared as File objects, that is by path, against canonical style directories, so the
    // argument must be in the same canonical form to match.
    Map<File, String> stylesByDirectory = doGetDirectories().inverse();
    // Walks upward from the file's parent and returns the nearest enclosing style directory; the
    // walk stops before the filesystem root, which is never checked.
    for(File dir = layoutFile.getParentFile(); dir.getParentFile() != null; dir = dir.getParentFile()){
      String style = stylesByDirectory.get(dir);
      if(style != null)
        return Optional.of(style);
    }
    
    return Optional.absent();
  }
  
  private BiMap<String, File> doGetDirectories() {
	return cache.get(new Cache.Initializer0<BiMap<String,File>>() {
	  public BiMap<String,File> init() {
		// The directories in Info are already canonical. ImmutableBiMap.copyOf throws
		// IllegalArgumentException if two styles share one directory.
		Map<String, File> map = Maps.transformValues(doGetInfos(), new Function<Info, File>() {
		  public File apply(Info info) {
			return info.directory;
		  }
		});
		return ImmutableBiMap.<String, File>copyOf(map);
	  }
	});
  }
  
  @MixinMethod(name ="getStyleOutputDirectoryPath")
  @MixinConverter(OptionalToNullable.class)
  public Optional<String> getOutputDirectoryPath(String style){
    // The XPath yields "" when OutputFolder or its path attribute is missing, and that case
    // becomes absent.
    String path = getConfiguration(style).valueOf("OutputFolder/@path");
    if(!Strings.isNullOrEmpty(path))
      return Optional.of(path);
    
    return Optional.absent();
  }
  
  @MixinMethod
  public Set<Reference> getRequiredResources(String style) {
	checkNotNull(style);
	return cache.get(style, new Cache.Initializer1<String, Set<Reference>>() {
	  public Set<Reference> init(String style) {
		ImmutableSet.Builder<Reference> refs = ImmutableSet.builder();
		// Without a Resources element the set is empty. Otherwise each token of its alwaysRequired
		// attribute becomes a Reference, and duplicates collapse in the set.
		Element resourcesElement = getConfiguration(style).element("Resources");
		if (resourcesElement != null) {
		  for (String refString : attributeTokens(resourcesElement, "alwaysRequired")) {
			refs.add(Reference.of(refString));
		  }
		}
		return refs.build();
	  }
	});
  }

  @MixinMethod
  public Map<String, Resource> getAvailableResources(String style) {
	return doGetAvailableResources(style).byName;
  }
  
  @MixinMethod
  public Map<String, List<Resource>> getAvailableResourceLists(String style) {
	return doGetAvailableResources(style).listsByName;
  }
  
  private AvailableResources doGetAvailableResources(String style) {
	checkNotNull(style);
	return cache.get(style, new Cache.Initializer1<String, AvailableResources>() {
	  public AvailableResources init(String style) {
	    // Resources are gathered base-first into mutable collections, then frozen into immutable
	    // maps.
	    Map<String, Resource> map = Maps.newHashMap();
	    ListMultimap<String, Resource> multimap = ArrayListMultimap.create();
	    putAvailableResources(style, map, multimap);
	    Map<String, Resource> resources = ImmutableMap.copyOf(map);
	    Map<String, List<Resource>> resourceLists = ImmutableMap.copyOf(Multimaps.asMap(multimap));
		return new AvailableResources(resources, resourceLists);
	  }
	
	  private void putAvailableResources(String style, Map<String, Resource> resourcesByName,
							  ListMultimap<String, Resource> resourceListsByName) {
	    // The recursion runs first so that this style's own declarations are applied last: in
	    // byName they replace a base style's entry of the same name, and in the lists they go in
	    // front.
	    String baseStyle = getBaseStyle(style);
	    if (baseStyle != null) {
	      putAvailableResources(baseStyle, resourcesByName, resourceListsByName);
		}
	    Element layoutElem = getConfiguration(style);
	    for (Iterator<?> iter = layoutElem.selectNodes("Resources/Resource").iterator(); iter.hasNext();) {
		  Element elem = (Element) iter.next();
		  Resource resource = Resource.forDeclaration(style, elem);
	      // A resource with the same name from a base style causes a clone, so the edits below
	      // never touch the configuration element cached in Info.
	      Resource baseResource = resourcesByName.get(resource.getName());
	      if (baseResource != null) {
		    elem = (Element) elem.clone();
	        // With baseContentReused="true", the copy takes the base element's path and url
	        // attributes and its TextContent. It also gets a RuntimeContent calling
	        // evaluateBaseContent(content) when only the base has one. Passing null to
	        // addAttribute then removes the flag before the copy is parsed again.
	        if ("true".equals(elem.attributeValue("baseContentReused"))) {
		      Element baseElem = baseResource.getElement();
			  Attribute pathAttr = baseElem.attribute("path");
			  Attribute urlAttr = baseElem.attribute("url");
	          Element textContentElem = baseElem.element("TextContent");
	          if (pathAttr != null) {
			    elem.add((Attribute) pathAttr.clone());
			  }
			  if (urlAttr != null) {
			    elem.add((Attribute) urlAttr.clone());
			  }
			  if (textContentElem != null) {
		        elem.add((Element) textContentElem.clone());
		      }
	          if (baseElem.element("RuntimeContent") != null 
	              && elem.element("RuntimeContent") == null) {
	            elem.addElement("RuntimeContent").setText("evaluateBaseContent(content)");
	          }
	          elem.addAttribute("baseContentReused", null);
	          resource = Resource.forDeclaration(style, elem);
	        }
	      }
		  // For example, if resource "r" is declared in builtin, default and a custom style S,
		  // byName maps r to S's version and the list for r reads [S, default, builtin].
		  resourcesByName.put(resource.getName(), resource);
          // The resource parsed from `elem` is inserted in front of the list.
          resourceListsByName.get(resource.getName()).add(0, resource);
	    }
	  }
	
	  // Builds the inheritance chain: any style other than the default and builtin styles inherits
	  // from the default style, the default style inherits from the builtin one, and the builtin
	  // style has no base. For example, S leads to default, which leads to builtin.
	  private String getBaseStyle(String style) {
	    if (style == null || Constants.BUILTIN_STYLE.equals(style)) {
	      return null;
	    } else {
		  String defaultStyle = context.getStylingProfile().getDefaultStyle();
	      return (defaultStyle.equals(style)) ? Constants.BUILTIN_STYLE : defaultStyle;
	    }
	  }
	});
  }
}
