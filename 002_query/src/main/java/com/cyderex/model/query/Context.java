/*
 * Holds the settings and services needed to process one project of a given application type:
 * target platforms, project directory and parsed DOM, element retriever, content charsets, plugin
 * directories, styling profile and optional file locations, plus free-form custom properties set
 * by name. A Builder collects these values once, and the private constructor copies them into the
 * context, filling defaults for anything left unset. Getters of changeable properties call
 * accessedRealm on a realm-aware cache for the realm the property belongs to. Setters replace the
 * value and then call invalidateRealm for that realm. The context also lazily creates one explorer
 * chosen by application type, and Groovy runners that share a single binding, which the helpers
 * and helper templates fill the first time any runner is initialized.
 */
package com.cyderex.model.query;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.commons.transform.groovy.GroovyClassLoader2;
import com.cyderex.commons.transform.groovy.GroovyHelper;
import com.cyderex.commons.transform.groovy.GroovyRegistry;
import com.cyderex.commons.transform.groovy.GroovyRunner;
import com.cyderex.commons.transform.groovy.IGroovyTagProvider;
import com.cyderex.model.ApplicationType;
import com.cyderex.model.ElementRetriever;
import com.cyderex.model.ModelDocuments;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.cache.DefaultCache;
import com.cyderex.model.query.helpers.Helpers;
import com.cyderex.model.query.index.Index;
import com.cyderex.model.query.mobile.MobileExplorer;
import com.cyderex.model.query.webnew.NewWebExplorer;
import com.cyderex.model.query.webold.OldWebExplorer;

import groovy.lang.Binding;
import groovy.lang.GroovySystem;
import groovy.lang.MetaClass;
import groovy.lang.MetaClassRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * The context gives access to pieces of information required to process a project.
 */
public final class Context implements ResourceLocator {

    /**
     * A marker for context realms. A <em>realm</em> is a group of context properties and all derived values that are
     * expected to be valid as long as those context properties are not changed. A realm gets <em>invalidated</em> as
     * soon as one of its property gets changed. To avoid the potential consequences of realm invalidation, it is
     * advised to invalidate a realm straight after its properties get changed so no derived values are used in the
     * meantime.
     */
    enum Realm {

        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#targetPlatforms}</li>
         * </ul>
         */
        TARGET_ENV,
        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#project}</li>
         * </ul>
         */
        PROJECT_DOM,
        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#projectDir}</li>
         * <li>{@link Context#enterpriseProjectDir}</li>
         * <li>{@link Context#standardBundlesDir}</li>
         * </ul>
         */
        PROJECT_FILES,
        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#contentFileCharsets}</li>
         * <li>{@link Context#defaultContentFileCharset}</li>
         * </ul>
         */
        CONTENT_FILES,
        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#componentsPluginDirs}</li>
         * </ul>
         */
        COMPONENTS_PLUGINS,
        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#stylePluginDirs}</li>
         * <li>{@link Context#stylingProfile}</li>
         * </ul>
         */
        STYLE_PLUGINS,
        /**
         * Context properties:
         * <ul>
         * <li>{@link Context#databaseConfigurationFile}</li>
         * </ul>
         */
        DATABASE_CONFIG;

    }

    /**
     * Fixed at construction and chooses the explorer in createExplorer; the Builder checks that it
     * agrees with the project type's application type.
     */
    private ApplicationType applicationType;
    /**
     * Never null: an empty set stands for "not given", and getTargetPlatforms throws in that case.
     */
    private Set<String> targetPlatforms;
    @Nullable
    private ProjectType projectType;
    @Nullable
    private File projectDir;
    @Nullable
    private Element project;
    @Nullable
    private ElementRetriever elementRetriever;
    @Nullable
    private Charset defaultContentFileCharset;
    /**
     * Keyed by content file path and always held as an immutable copy, whether it comes from the
     * builder or from setContentFileCharsets.
     */
    private Map<String, Charset> contentFileCharsets;
    private Collection<File> componentsPluginDirs;
    /**
     * Maps plugin name to directory in both directions, so no name and no directory can appear
     * twice; Guava's ImmutableBiMap rejects duplicates both when the builder builds it and when
     * the setter copies it.
     */
    private BiMap<String, File> stylePluginDirs;
    @Nullable
    private StylingProfile stylingProfile;
    @Nullable
    private File standardBundlesDir;
    @Nullable
    private File enterpriseProjectDir;
    @Nullable
    private File databaseConfigurationFile;
    /**
     * Unless the builder gives one, this is a supplier that returns dom4j's shared DocumentFactory
     * instance.
     */
    private final Supplier<? extends DocumentFactory> documentFactorySupplier;
    private final ResourceLocator resourceLocator;
    private final List<Helper> helpers;
    private final List<URL> helperTemplateURLs;
    /**
     * Always a ContextBinding that wraps this context and the optional binding given to the
     * builder; every Groovy runner created here shares it.
     */
    private final Binding groovyBinding;
    private final GroovyRegistry groovyRegistry;
    private final GroovyClassLoader2 groovyClassLoader;
    /**
     * Wraps either the given cache or a new DefaultCache, together with REALM_KEY_FUNCTION; the
     * getters and setters below report realm reads and changes to it.
     */
    private final RealmAwareCache cache;
    private final boolean batchMode;
    /**
     * When true, get only prints a message to standard error for an unset custom property and
     * returns null instead of throwing.
     */
    private final boolean tolerateMissingProperties;

    /**
     * Becomes true once every helper and helper template has run on the shared binding; it is read
     * and written only while holding this context's lock.
     */
    private boolean groovyBindingInitd = false;
    /**
     * Names that match a bean property of this class are refused by checkCustomProperty.
     */
    private final Map<String, Object> customProperties = Maps.newHashMap();
    /**
     * Created lazily by getExplorer under the context lock and kept for the whole life of the
     * context; no setter resets it.
     */
    private Explorer explorer = null;
    /**
     * Created lazily by getDefaultGroovyRunner under the context lock.
     */
    private GroovyRunner defaultGroovyRunner = null;

    /**
     * Gives a context with no project type, directory, project DOM or retriever; the getters for
     * these fail their checkState.
     */
    public static Builder builder(ApplicationType applicationType) {
        return new Builder(applicationType, Optional.<ProjectType> absent(), Optional.<File> absent(),
                Optional.<Element> absent(), Optional.<ElementRetriever> absent());
    }

    /**
     * The application type is taken from the project type, so the Builder's agreement check always
     * passes here.
     */
    public static Builder builder(ProjectType projectType, File projectDir) {
        return new Builder(projectType.getApplicationType(), Optional.of(projectType), Optional.of(projectDir),
                Optional.<Element> absent(), Optional.<ElementRetriever> absent());
    }

    /**
     * Only this factory supplies a parsed project, and it always supplies a retriever with it; the
     * constructor relies on this when it attaches the retriever to the project's document.
     */
    public static Builder builder(ProjectType projectType, File projectDir, Element project,
            ElementRetriever elementRetriever) {
        return new Builder(projectType.getApplicationType(), Optional.of(projectType), Optional.of(projectDir),
                Optional.of(project), Optional.of(elementRetriever));
    }

    /**
     * Each single-value setting may be given at most once, and a second call fails its checkState.
     * Collection settings (charsets, plugin directories, helpers and templates) accumulate over
     * calls. Anything left unset gets its default in the Context constructor.
     */
    public static final class Builder {

        private final ApplicationType applicationType;
        @Nullable
        private Set<String> targetPlatforms;
        private final Optional<ProjectType> projectType;
        private final Optional<File> projectDir;
        private final Optional<Element> project;
        private final Optional<ElementRetriever> elementRetriever;
        @Nullable
        private Charset defaultContentFileCharset;
        /**
         * Guava's ImmutableMap builder rejects a null path or charset when it is put, and a
         * repeated path when the map is built.
         */
        private final ImmutableMap.Builder<String, Charset> contentFileCharsets = ImmutableMap.builder();
        /**
         * A set builder, so adding the same directory twice keeps only one entry.
         */
        private final ImmutableSet.Builder<File> componentsPluginDirs = ImmutableSet.builder();
        private final ImmutableBiMap.Builder<String, File> stylePluginDirs = ImmutableBiMap.builder();
        @Nullable
        private StylingProfile stylingProfile;
        @Nullable
        private File standardBundlesDir;
        @Nullable
        private File enterpriseProjectDir;
        @Nullable
        private File databaseConfigurationFile;
        @Nullable
        private Supplier<? extends DocumentFactory> documentFactorySupplier;
        @Nullable
        private ResourceLocator resourceLocator;
        private final ImmutableList.Builder<Helper> helpers = ImmutableList.builder();
        private final ImmutableList.Builder<URL> helperTemplateURLs = ImmutableList.builder();
        @Nullable
        private Binding groovyBinding;
        @Nullable
        private GroovyRegistry groovyRegistry;
        @Nullable
        private GroovyClassLoader2 groovyClassLoader;
        @Nullable
        private Cache cache;
        @Nullable
        private Boolean batchMode;
        @Nullable
        private Boolean tolerateMissingProperties;

        private Builder(ApplicationType applicationType, Optional<ProjectType> projectType, Optional<File> projectDir,
                Optional<Element> project, Optional<ElementRetriever> elementRetriever) {
            this.applicationType = checkNotNull(applicationType);
            // Rejects a project type that belongs to another application type; when no project
            // type is given, the check passes trivially.
            checkArgument(!projectType.isPresent() || projectType.get().getApplicationType() == applicationType,
                    "Project type does not agree with application type");
            this.projectType = checkNotNull(projectType);
            this.projectDir = checkNotNull(projectDir);
            this.project = checkNotNull(project);
            this.elementRetriever = checkNotNull(elementRetriever);
            // Add default helpers
            helpers.add(new Helper() {

                // The default helper is added first, so the core and explorer mixins are in the
                // binding before any helper from addHelper runs. Calling getExplorer here creates
                // the explorer on first use. This runs while initializeGroovyRunner already holds
                // the context lock, and the lock getExplorer takes on the same object is
                // reentrant.
                public void initializeBinding(Binding binding, Context context) {
                    // Core helper methods
                    Helpers.getMixin().addTo(binding);
                    // Application-specific methods
                    context.getExplorer().createMixin().addTo(binding);
                }

            });
            // The built-in templates are queued before any template from addHelperTemplate, so
            // they are evaluated first.
            helperTemplateURLs.addAll(Helpers.getTemplateURLs());
        }

        public Builder targetPlatforms(String... targetPlatforms) {
            checkState(this.targetPlatforms == null, "Target platforms already specified");
            // Calling this with no arguments stores an empty set. getTargetPlatforms will still
            // throw, yet a later call here fails, because the field is no longer null.
            this.targetPlatforms = ImmutableSet.copyOf(targetPlatforms);
            return this;
        }

        public Builder defaultContentFileCharset(Charset defaultContentFileCharset) {
            checkState(this.defaultContentFileCharset == null, "Default content file charset already specified");
            this.defaultContentFileCharset = checkNotNull(defaultContentFileCharset);
            return this;
        }

        public Builder setContentFileCharset(String contentFilePath, Charset charset) {
            // A path set twice is accepted here, but it makes build fail with an
            // IllegalArgumentException.
            contentFileCharsets.put(contentFilePath, charset);
            return this;
        }

        public Builder addComponentsPlugin(File componentsPluginDir) {
            componentsPluginDirs.add(componentsPluginDir);
            return this;
        }

        public Builder addStylePlugin(String name, File stylePluginDir) {
            // A repeated name or a repeated directory is accepted here, but it makes build fail,
            // since a bimap needs both sides to be unique.
            stylePluginDirs.put(name, stylePluginDir);
            return this;
        }

        public Builder stylingProfile(StylingProfile stylingProfile) {
            checkState(this.stylingProfile == null, "Styling profile already specified");
            this.stylingProfile = checkNotNull(stylingProfile);
            return this;
        }

        public Builder standardBundlesDir(File standardBundlesDir) {
            checkState(this.standardBundlesDir == null, "Standard bundles directory already specified");
            this.standardBundlesDir = checkNotNull(standardBundlesDir);
            return this;
        }

        public Builder enterpriseProjectDir(File enterpriseProjectDir) {
            checkState(this.enterpriseProjectDir == null, "Enterprise project directory already specified");
            this.enterpriseProjectDir = checkNotNull(enterpriseProjectDir);
            return this;
        }

        public Builder databaseConfiguration(File databaseConfigurationFile) {
            checkState(this.databaseConfigurationFile == null, "Database configuration file already specified");
            this.databaseConfigurationFile = checkNotNull(databaseConfigurationFile);
            return this;
        }

        public Builder documentFactorySupplier(Supplier<? extends DocumentFactory> documentFactorySupplier) {
            checkState(this.documentFactorySupplier == null, "Document factory supplier already specified");
            this.documentFactorySupplier = checkNotNull(documentFactorySupplier);
            return this;
        }

        public Builder resourceLocator(ResourceLocator resourceLocator) {
            checkState(this.resourceLocator == null, "Resource locator already specified");
            this.resourceLocator = checkNotNull(resourceLocator);
            return this;
        }

        public Builder addHelper(Helper helper) {
            helpers.add(helper);
            return this;
        }

        public Builder addHelperTemplate(File helperTemplateFile) {
            try {
                // Turns the File into a URL through its URI; the checked MalformedURLException is
                // rethrown unchecked by Throwables.propagate.
                helperTemplateURLs.add(helperTemplateFile.toURI().toURL());
                return this;
            } catch (MalformedURLException e) {
                throw Throwables.propagate(e);
            }
        }

        public Builder addHelperTemplate(URL helperTemplateURL) {
            helperTemplateURLs.add(helperTemplateURL);
            return this;
        }

        public Builder groovyBinding(Binding groovyBinding) {
            checkState(this.groovyBinding == null, "Groovy binding already specified");
            this.groovyBinding = checkNotNull(groovyBinding);
            return this;
        }

        public Builder groovyRegistry(GroovyRegistry groovyRegistry) {
            checkState(this.groovyRegistry == null, "Groovy registry already specified");
            this.groovyRegistry = checkNotNull(groovyRegistry);
            return this;
        }

        public Builder groovyClassLoader(GroovyClassLoader2 groovyClassLoader) {
            checkState(this.groovyClassLoader == null, "Groovy class loader already specified");
            this.groovyClassLoader = checkNotNull(groovyClassLoader);
            return this;
        }

        public Builder cache(Cache cache) {
            checkState(this.cache == null, "Cache already specified");
            this.cache = checkNotNull(cache);
            return this;
        }

        /**
         * A boxed Boolean, so null marks "not yet given"; both true and false count as given.
         */
        public Builder batchMode(boolean batchMode) {
            checkState(this.batchMode == null, "Batch mode already specified");
            this.batchMode = batchMode;
            return this;
        }

        /**
         * There is no way to pass false; if this is never called, the constructor uses false.
         */
        public Builder tolerateMissingProperties() {
            checkState(this.tolerateMissingProperties == null, "Tolerate missing properties already set");
            this.tolerateMissingProperties = true;
            return this;
        }

        /**
         * Each call builds a new Context from the builder's current state.
         */
        public Context build() {
            return new Context(this);
        }

    }

    /**
     * dom4j's getInstance returns its shared default factory, and the supplier asks for it again
     * on each get.
     */
    private static final Supplier<DocumentFactory> DEFAULT_DOCUMENT_FACTORY_SUPPLIER = new Supplier<DocumentFactory>() {

        public DocumentFactory get() {
            return DocumentFactory.getInstance();
        }

    };

    /**
     * Handed to the RealmAwareCache so it can tie cache keys to realms: any dom4j Element key maps
     * to PROJECT_DOM, and any other key gets null from this function.
     */
    private static final Function<Object, Realm> REALM_KEY_FUNCTION = new Function<Object, Realm>() {

        public Realm apply(Object key) {
            if (key instanceof Element) {
                return Realm.PROJECT_DOM;
            }
            return null;
        }

    };

    /**
     * Captures the part after get, set or is; for example, "getProjectDir" gives "ProjectDir". A
     * bare "get" or "set" does not match, because at least one more character is required.
     */
    private static final Pattern BEAN_METHOD_PATTERN = Pattern.compile("^(?:get|set|is)(.+)$");
    private static final Set<String> FORBIDDEN_CUSTOM_PROPERTIES;
    static {
        ImmutableSet.Builder<String> b = ImmutableSet.builder();
        // getMethods lists public methods including inherited ones, so Object's getClass adds
        // "class". Other examples: getTargetPlatforms and setTargetPlatforms both give
        // "targetplatforms", isBatchMode gives "batchmode" and getOptional gives "optional". The
        // set builder keeps one copy of each.
        for (Method method : Context.class.getMethods()) {
            Matcher m = BEAN_METHOD_PATTERN.matcher(method.getName());
            if (m.matches()) {
                b.add(m.group(1).toLowerCase());
            }
        }
        FORBIDDEN_CUSTOM_PROPERTIES = b.build();
    }

    static {
        // Runs once when the class loads and registers a ContextMetaClass that wraps the metaclass
        // Groovy already had for Context, so Groovy code uses it for Context instances.
        MetaClassRegistry registry = GroovySystem.getMetaClassRegistry();
        MetaClass mcl = registry.getMetaClass(Context.class);
        InvokerHelper.getMetaRegistry().setMetaClass(Context.class, new ContextMetaClass(mcl));
    }

    private Context(Builder builder) {
        applicationType = builder.applicationType;
        // A missing target platform set becomes an empty set, which getTargetPlatforms treats as
        // unavailable.
        targetPlatforms = MoreObjects.firstNonNull(builder.targetPlatforms, ImmutableSet.<String> of());
        projectType = builder.projectType.orNull();
        projectDir = builder.projectDir.orNull();
        project = builder.project.orNull();
        elementRetriever = builder.elementRetriever.orNull();
        defaultContentFileCharset = builder.defaultContentFileCharset;
        contentFileCharsets = builder.contentFileCharsets.build();
        componentsPluginDirs = builder.componentsPluginDirs.build();
        stylePluginDirs = builder.stylePluginDirs.build();
        stylingProfile = builder.stylingProfile;
        standardBundlesDir = builder.standardBundlesDir;
        enterpriseProjectDir = builder.enterpriseProjectDir;
        databaseConfigurationFile = builder.databaseConfigurationFile;
        // Unset services fall back to defaults: dom4j's shared factory,
        // FakeResourceLocator.INSTANCE, GroovyHelper's registry and class loader, and a new
        // DefaultCache for each context.
        documentFactorySupplier = MoreObjects.firstNonNull(builder.documentFactorySupplier,
                DEFAULT_DOCUMENT_FACTORY_SUPPLIER);
        resourceLocator = MoreObjects.firstNonNull(builder.resourceLocator, FakeResourceLocator.INSTANCE);
        helpers = builder.helpers.build();
        helperTemplateURLs = builder.helperTemplateURLs.build();
        // The context's own binding always wraps this instance; the builder's binding, if there is
        // one, is passed in only as an Optional.
        groovyBinding = new ContextBinding(this, Optional.fromNullable(builder.groovyBinding));
        groovyRegistry = MoreObjects.firstNonNull(builder.groovyRegistry, GroovyHelper.REGISTRY);
        groovyClassLoader = MoreObjects.firstNonNull(builder.groovyClassLoader, GroovyHelper.CLASS_LOADER);
        cache = new RealmAwareCache(MoreObjects.firstNonNull(builder.cache, new DefaultCache()), REALM_KEY_FUNCTION);
        batchMode = MoreObjects.firstNonNull(builder.batchMode, false);
        tolerateMissingProperties = MoreObjects.firstNonNull(builder.tolerateMissingProperties, false);
        // A project is present only through the four-argument factory, which always supplies a
        // retriever too, so the value attached to the document here is not null.
        if (project != null) {
            ModelDocuments.setElementRetriever(this.project.getDocument(), elementRetriever);
        }
    }

    // Setters and getters

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public Set<String> getTargetPlatforms() {
        // An empty set counts as unavailable, whether the platforms were never given or given as
        // empty.
        checkState(!targetPlatforms.isEmpty(), "Target platforms are not available");
        // The access is reported only after the state check, so a failed read reports nothing to
        // the cache.
        cache.accessedRealm(Realm.TARGET_ENV);
        return targetPlatforms;
    }

    public void setTargetPlatforms(Collection<String> targetPlatforms) {
        // The values are copied into an immutable set, so later changes to the caller's collection
        // are not seen; an empty collection makes getTargetPlatforms throw again.
        this.targetPlatforms = ImmutableSet.copyOf(targetPlatforms);
        // Invalidation follows the assignment, as the Realm javadoc advises, so nothing derived
        // from the old platforms is used in between.
        cache.invalidateRealm(Realm.TARGET_ENV);
    }

    public ProjectType getProjectType() {
        // No realm is reported, since the project type has no setter and cannot change after
        // construction.
        checkState(projectType != null, "Project type is not available");
        return projectType;
    }

    public File getProjectDir() {
        checkState(projectDir != null, "Project directory is not available");
        cache.accessedRealm(Realm.PROJECT_FILES);
        return projectDir;
    }

    public void setProjectDir(File projectDir) {
        this.projectDir = checkNotNull(projectDir);
        cache.invalidateRealm(Realm.PROJECT_FILES);
    }

    public Element getProject() {
        checkState(project != null, "Parsed project is not available");
        cache.accessedRealm(Realm.PROJECT_DOM);
        return project;
    }

    public void setProject(Element project) {
        this.project = checkNotNull(project);
        cache.invalidateRealm(Realm.PROJECT_DOM);
    }

    public ElementRetriever getElementRetriever() {
        checkState(elementRetriever != null, "Element retriever is not available");
        // The retriever shares the PROJECT_DOM realm with the project DOM, so reading either
        // reports that realm, and replacing either invalidates that single realm.
        cache.accessedRealm(Realm.PROJECT_DOM);
        return elementRetriever;
    }

    public void setElementRetriever(ElementRetriever elementRetriever) {
        this.elementRetriever = checkNotNull(elementRetriever);
        // The new retriever is attached to the current project's document, if any, before the
        // realm is invalidated.
        if (project != null) {
            ModelDocuments.setElementRetriever(project.getDocument(), elementRetriever);
        }
        cache.invalidateRealm(Realm.PROJECT_DOM);
    }

    public Index getIndex() {
        // instanceof is false for null, so this throws both when no retriever is set and when the
        // retriever is not an Index.
        checkState(elementRetriever instanceof Index, "Index is not available");
        cache.accessedRealm(Realm.PROJECT_DOM);
        return (Index) elementRetriever;
    }

    public Optional<Charset> getDefaultContentFileCharset() {
        // The read is reported whether the charset is present or absent.
        cache.accessedRealm(Realm.CONTENT_FILES);
        return Optional.fromNullable(defaultContentFileCharset);
    }

    public void setDefaultContentFileCharset(Optional<Charset> defaultContentFileCharset) {
        this.defaultContentFileCharset = defaultContentFileCharset.orNull();
        cache.invalidateRealm(Realm.CONTENT_FILES);
    }

    /**
     * Returns content file charsets indexed by content file path.
     */
    public Map<String, Charset> getContentFileCharsets() {
        cache.accessedRealm(Realm.CONTENT_FILES);
        return contentFileCharsets;
    }

    /**
     * Sets content file charsets indexed by content file path.
     */
    public void setContentFileCharsets(Map<String, Charset> contentFileCharsets) {
        // copyOf rejects null keys or values, and it detaches the stored map from the caller's
        // map.
        this.contentFileCharsets = ImmutableMap.copyOf(contentFileCharsets);
        cache.invalidateRealm(Realm.CONTENT_FILES);
    }

    public Collection<File> getComponentsPluginDirs() {
        cache.accessedRealm(Realm.COMPONENTS_PLUGINS);
        return componentsPluginDirs;
    }

    public void setComponentsPluginDirs(Iterable<File> componentsPluginDirs) {
        // Stored as a list, so duplicates passed here are kept, unlike with the builder's set.
        this.componentsPluginDirs = ImmutableList.copyOf(componentsPluginDirs);
        cache.invalidateRealm(Realm.COMPONENTS_PLUGINS);
    }

    public BiMap<String, File> getStylePluginDirs() {
        cache.accessedRealm(Realm.STYLE_PLUGINS);
        return stylePluginDirs;
    }

    public void setStylePluginDirs(BiMap<String, File> stylePluginDirs) {
        // Copying into an ImmutableBiMap keeps every name and every directory unique.
        this.stylePluginDirs = ImmutableBiMap.copyOf(stylePluginDirs);
        cache.invalidateRealm(Realm.STYLE_PLUGINS);
    }

    public StylingProfile getStylingProfile() {
        checkState(stylingProfile != null, "Styling profile is not available");
        // The styling profile shares the STYLE_PLUGINS realm with the style plugin directories.
        cache.accessedRealm(Realm.STYLE_PLUGINS);
        return stylingProfile;
    }

    public void setStylingProfile(StylingProfile stylingProfile) {
        this.stylingProfile = checkNotNull(stylingProfile);
        cache.invalidateRealm(Realm.STYLE_PLUGINS);
    }

    public Optional<File> getStandardBundlesDir() {
        // The standard bundles directory belongs to PROJECT_FILES, together with the project and
        // enterprise project directories.
        cache.accessedRealm(Realm.PROJECT_FILES);
        return Optional.fromNullable(standardBundlesDir);
    }

    public void setStandardBundlesDir(Optional<File> standardBundlesDir) {
        this.standardBundlesDir = standardBundlesDir.orNull();
        cache.invalidateRealm(Realm.PROJECT_FILES);
    }

    public Optional<File> getEnterpriseProjectDir() {
        cache.accessedRealm(Realm.PROJECT_FILES);
        return Optional.fromNullable(enterpriseProjectDir);
    }

    public void setEnterpriseProjectDir(Optional<File> enterpriseProjectDir) {
        this.enterpriseProjectDir = enterpriseProjectDir.orNull();
        cache.invalidateRealm(Realm.PROJECT_FILES);
    }

    public Optional<File> getDatabaseConfigurationFile() {
        cache.accessedRealm(Realm.DATABASE_CONFIG);
        return Optional.fromNullable(databaseConfigurationFile);
    }

    public void setDatabaseConfigurationFile(Optional<File> databaseConfigurationFile) {
        this.databaseConfigurationFile = databaseConfigurationFile.orNull();
        cache.invalidateRealm(Realm.DATABASE_CONFIG);
    }

    public Supplier<? extends DocumentFactory> getDocumentFactorySupplier() {
        // Not tracked by any realm, since it is fixed at construction.
        return documentFactorySupplier;
    }

    public URL locateResource(String path) {
        return resourceLocator.locateResource(path);
    }

    public File locateResourceFile(String path) {
        return resourceLocator.locateResourceFile(path);
    }

    public String locateResourcePath(String path) {
        // Built on locateResourceFile: it returns that file's absolute path as a string.
        return locateResourceFile(path).getAbsolutePath();
    }

    public Cache getCache() {
        // Returns the RealmAwareCache wrapper rather than the cache passed to the builder.
        return cache;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Returns a custom property, or throws a runtime exception if the property is not set and missing properties are
     * not tolerated.
     */
    public Object get(String customProperty) {
        Object value = doGet(customProperty);
        // A name mapped to null counts as unset, because HashMap returns null in both cases; for
        // example, after set("foo", null), get("foo") throws unless missing properties are
        // tolerated.
        if (value == null) {
            String errorMessage = String.format("Custom context property '%s' is not set", customProperty);
            if (!tolerateMissingProperties) {
                throw new RuntimeException(errorMessage);
            } else {
                // In tolerant mode this only warns, then falls through and returns null.
                System.err.println(errorMessage);
            }
        }
        return value;
    }

    /**
     * Returns an optional custom property.
     */
    public Optional<Object> getOptional(String customProperty) {
        // Unlike get, this never throws for an unset property, but it still rejects reserved names
        // through doGet.
        return Optional.fromNullable(doGet(customProperty));
    }

    @Nullable
    private Object doGet(String customProperty) {
        checkCustomProperty(customProperty);
        return customProperties.get(customProperty);
    }

    /**
     * Sets a custom property.
     */
    public void set(String customProperty, Object value) {
        checkCustomProperty(customProperty);
        // HashMap accepts null values, and a later set for the same name replaces the earlier
        // value.
        customProperties.put(customProperty, value);
    }

    private void checkCustomProperty(String customProperty) {
        checkNotNull(customProperty);
        // The check ignores case: "ProjectDir", "projectdir" and "PROJECTDIR" are all refused,
        // because getProjectDir makes "projectdir" reserved.
        checkArgument(!FORBIDDEN_CUSTOM_PROPERTIES.contains(customProperty.toLowerCase()),
                "The name '%s' cannot be used as custom property", customProperty);
    }

    public Explorer getExplorer() {
        // Locking the context makes concurrent first calls create just one explorer; the same lock
        // guards the Groovy runner fields.
        synchronized (this) {
            if (explorer == null) {
                explorer = createExplorer();
            }
            return explorer;
        }
    }

    private Explorer createExplorer() {
        // Any application type other than these three throws an AssertionError.
        switch (applicationType) {
        case WEB:
            return new OldWebExplorer(this);
        case WEB_CLIENT:
            return new NewWebExplorer(this);
        case MOBILE:
            return new MobileExplorer(this);
        default:
            throw new AssertionError("Unknown application type " + applicationType);
        }
    }

    public GroovyRunner getDefaultGroovyRunner() {
        synchronized (this) {
            if (defaultGroovyRunner == null) {
                // The default runner has no tag provider and no extra binding; it shares this
                // context's binding, registry and class loader.
                GroovyRunner groovyRunner = new GroovyRunner(groovyBinding, Optional.<IGroovyTagProvider> absent(),
                        Optional.<Binding> absent(), groovyRegistry, groovyClassLoader);
                // Initialization runs before the runner is stored, so if a helper or template
                // throws, the field stays null and the next call tries again.
                initializeGroovyRunner(groovyRunner);
                defaultGroovyRunner = groovyRunner;
            }
            return defaultGroovyRunner;
        }
    }

    /**
     * Creates a new runner on every call without caching it, yet it shares the binding, registry
     * and class loader with the default runner; only initializeGroovyRunner takes the context lock
     * here.
     */
    public GroovyRunner createGroovyRunner(IGroovyTagProvider tagProvider) {
        GroovyRunner groovyRunner = new GroovyRunner(groovyBinding, Optional.of(tagProvider),
                Optional.<Binding> absent(), groovyRegistry, groovyClassLoader);
        initializeGroovyRunner(groovyRunner);
        return groovyRunner;
    }

    private void initializeGroovyRunner(GroovyRunner groovyRunner) {
        // Only the first runner initialized on this context fills the shared binding; later
        // runners skip this block and use the binding as already filled.
        synchronized (this) {
            if (!groovyBindingInitd) {
                // Helpers run before templates, in builder order with the default helper first, so
                // templates can use the methods the helpers add.
                for (Helper helper : helpers) {
                    helper.initializeBinding(groovyBinding, this);
                }
                for (URL helperTemplateURL : helperTemplateURLs) {
                    try {
                        // Templates are evaluated by the runner being initialized, and their text
                        // is read in the platform's default charset.
                        groovyRunner.evaluateTemplate(helperTemplateURL, Charset.defaultCharset());
                    } catch (TransformException e) {
                        // A template failure is rethrown unchecked, naming the template URL;
                        // groovyBindingInitd stays false, so the next runner reruns every helper
                        // and template from the start.
                        throw new RuntimeException(String.format("Error running helper template %s", helperTemplateURL),
                                e);
                    }
                }
                // Set only after every helper and template has succeeded.
                groovyBindingInitd = true;
            }
        }
    }

}
