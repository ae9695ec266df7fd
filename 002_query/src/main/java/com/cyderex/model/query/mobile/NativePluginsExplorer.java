/*
 * Discovers native plugin instances declared by components plugins and style plugins, and answers
 * which of them are available to, or required by, a component type, an event type, a style or a
 * layout resource. Each definitions directory is scanned entry by entry. An entry may be a plugin
 * folder holding plugin.xml, a zip archive that is extracted to a temp folder named after its
 * content hash, or a .ref file pointing to either, and each one yields a parsed manifest and a
 * canonical directory. Built-ins come from the components plugin folder named BUILTIN_COMPONENTS,
 * other components plugins are grouped by folder, and style plugins are grouped by style name.
 * Every set and identifier index is memoized through the inherited cache. Identifier lookups for a
 * type or style try the scoped instances first, then fall back to built-ins, and throw
 * IllegalArgumentException when neither has the identifier.
 */
package com.cyderex.model.query.mobile;

import static com.cyderex.model.mobile.Constants.NATIVE_PLUGINS_DEFINITIONS_DIR_NAME;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.Constants;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.IFComponentElements;
import com.cyderex.model.layout.resources.Type;
import com.cyderex.model.mobile.problems.InvalidNativePluginException;
import com.cyderex.model.query.AbstractSpecialExplorer;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.layout.resources.Resource;
import com.cyderex.model.query.mobile.nativ.BuiltinPluginInstance;
import com.cyderex.model.query.mobile.nativ.ComponentPluginInstance;
import com.cyderex.model.query.mobile.nativ.PluginInstance;
import com.cyderex.model.query.mobile.nativ.StylePluginInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public final class NativePluginsExplorer extends AbstractSpecialExplorer<MobileExplorer> {

	
	/**
	 * Name of the manifest a plugin folder must contain; folders without it are skipped, and
	 * archives without it at the root or under single wrapper folders are rejected.
	 */
	private static final String MANIFEST_FILE_NAME = "plugin.xml";
	/**
	 * Folder names ignored when deciding whether an unzipped archive has exactly one top-level
	 * folder to descend into.
	 */
	private static final Set<String> IGNORED_ZIP_DIR_NAMES = ImmutableSet.of("__MACOSX");
	/**
	 * Static, so definition scans and zip extractions are serialized across every explorer
	 * instance in the JVM. This stops two scans from extracting into the same hash-named temp
	 * folder at once.
	 */
	private static final Object FILES_LOCK = new Object();
	

	NativePluginsExplorer(MobileExplorer explorer) {
		super(explorer);
	}


	
	/**
	 * Merges the built-ins, every components plugin's instances and every style's instances; the
	 * hash set drops equal instances, and the returned view cannot be modified.
	 */
	public Collection<PluginInstance> getAvailable() {
		Set<PluginInstance> set = Sets.newHashSet();
		set.addAll(doGetBuiltinPluginInstances());
		set.addAll(doGetComponentPluginInstancesByComponentsPlugin().values());
		set.addAll(doGetStylePluginInstancesByStylePlugin().values());
		return Collections.unmodifiableSet(set);	
	}
	
	@MixinMethod(name="getBuiltinNativePlugin")
	public PluginInstance getBuiltin(String pluginId) {
		Preconditions.checkNotNull(pluginId);
		// The map is keyed by local identifier and the lookup adds the "builtin:" prefix, so
		// pluginId "camera" is looked up as "builtin:camera". A missing id throws
		// IllegalArgumentException rather than returning null.
		PluginInstance result = doGetBuiltinPluginInstanceByLocalIdent().get("builtin:"+pluginId);
		Preconditions.checkArgument(result != null, "No built-in native plugin instance found for '%s'", pluginId);
		return result;
	}
	
	public Collection<PluginInstance> getAvailableGlobally() {
		return doGetBuiltinPluginInstances();
	}
	
	public Collection<PluginInstance> getAvailableToComponentType(String ifComponentType) {
		Set<PluginInstance> builtinPluginInstances = doGetBuiltinPluginInstances();
		Set<PluginInstance> componentPluginInstances = doGetComponentTypePluginInstances(ifComponentType);
		// With no instances of its own, the type gets the built-in set directly. Otherwise
		// Sets.union gives a live view that lists the type's instances first and counts an
		// instance present in both only once.
		if (componentPluginInstances.isEmpty()) {
			return builtinPluginInstances;
		}
		return Sets.union(componentPluginInstances, builtinPluginInstances);
	}
	
	public PluginInstance getAvailableToComponentType(String ifComponentType, String localIdentifier) {
		Preconditions.checkNotNull(ifComponentType);
		Preconditions.checkNotNull(localIdentifier);
		// An instance scoped to the type wins over a built-in with the same local identifier; an
		// identifier found in neither throws IllegalArgumentException.
		PluginInstance pluginInstance = doGetComponentTypePluginInstancesByLocalIdent(ifComponentType).get(localIdentifier);
		if (pluginInstance == null) {
			pluginInstance = doGetBuiltinPluginInstanceByLocalIdent().get(localIdentifier);
		}
		Preconditions.checkArgument(pluginInstance != null, "Unknown native plugin instance '%s'", localIdentifier);
		return pluginInstance;
	}

	public Collection<PluginInstance> getAvailableToEventType(String eventType) {
		Set<PluginInstance> builtinPluginInstances = doGetBuiltinPluginInstances();
		Set<PluginInstance> eventPluginInstances = doGetEventTypePluginInstances(eventType);
		// Same fallback as for component types: the instances of the event type's components
		// plugin, then the built-ins.
		if (eventPluginInstances.isEmpty()) {
			return builtinPluginInstances;
		}
		return Sets.union(eventPluginInstances, builtinPluginInstances);
	}
	
	public PluginInstance getAvailableToEventType(String eventType, String localIdentifier) {
		Preconditions.checkNotNull(eventType);
		Preconditions.checkNotNull(localIdentifier);
		// Event-scoped instances take precedence over built-ins sharing the identifier.
		PluginInstance pluginInstance = doGetEventTypePluginInstancesByLocalIdent(eventType).get(localIdentifier);
		if (pluginInstance == null) {
			pluginInstance = doGetBuiltinPluginInstanceByLocalIdent().get(localIdentifier);
		}
		Preconditions.checkArgument(pluginInstance != null, "Unknown native plugin instance '%s'", localIdentifier);
		return pluginInstance;
	}
	
	public Collection<PluginInstance> getAvailableToStyle(String style) {
		Set<PluginInstance> builtinPluginInstances = doGetBuiltinPluginInstances();
		Set<PluginInstance> stylePluginInstances = doGetStylePluginInstances(style);
		// A style without native plugins yields an empty set here, so only the built-ins are
		// returned.
		if (stylePluginInstances.isEmpty()) {
			return builtinPluginInstances;
		}
		return Sets.union(stylePluginInstances, builtinPluginInstances);
	}
	
	public PluginInstance getAvailableToStyle(String style, String localIdentifier) {
		Preconditions.checkNotNull(style);
		Preconditions.checkNotNull(localIdentifier);
		// Style-scoped instances take precedence over built-ins sharing the identifier.
		PluginInstance pluginInstance = doGetStylePluginInstancesByLocalIdent(style).get(localIdentifier);
		if (pluginInstance == null) {
			pluginInstance = doGetBuiltinPluginInstanceByLocalIdent().get(localIdentifier);
		}
		Preconditions.checkArgument(pluginInstance != null, "Unknown native plugin instance '%s'", localIdentifier);
		return pluginInstance;
	}
	
	/**
	 * Key function for Maps.uniqueIndex; two instances with the same local identifier in one set
	 * make the index throw IllegalArgumentException.
	 */
	private static final Function<PluginInstance, String> PLUGIN_INSTANCE_TO_LOCAL_IDENT = new Function<PluginInstance, String>() {
		@Override
		public String apply(PluginInstance pluginInstance) {
			return pluginInstance.getLocalIdentifier();
		}
	};
	

	/**
	 * Memoized index of the built-ins by local identifier, built from the memoized built-in set.
	 */
	private Map<String, PluginInstance> doGetBuiltinPluginInstanceByLocalIdent() {
		return cache.get(new Cache.Initializer0<Map<String, PluginInstance>>() {
			@Override
			public Map<String, PluginInstance> init() {
				return Maps.uniqueIndex(doGetBuiltinPluginInstances(), PLUGIN_INSTANCE_TO_LOCAL_IDENT);
			}
		});
	}
	
	private Set<PluginInstance> doGetBuiltinPluginInstances() {
		return cache.get(new Cache.Initializer0<Set<PluginInstance>>() {
			@Override
			public Set<PluginInstance> init() {
				File builtinPluginDir = null;
				// Only the first components plugin folder named BUILTIN_COMPONENTS supplies
				// built-ins; if there is none, the built-in set is empty and every fallback lookup
				// misses.
				for (File pluginDir : context.getComponentsPluginDirs()) {
					if (Constants.BUILTIN_COMPONENTS.equals(pluginDir.getName())) {
						builtinPluginDir = pluginDir;
						break;
					}
				}
				
				if (builtinPluginDir == null) {
					return ImmutableSet.of();
				}
				ImmutableSet.Builder<PluginInstance> result = ImmutableSet.builder();
				for (PluginInstanceInfo info : findComponentPluginInstanceInfos(builtinPluginDir)) {
					// Built-in instances get only the manifest and folder, with no base path or
					// definition name, unlike component and style instances.
					PluginInstance pluginInstance = new BuiltinPluginInstance(info.manifest, info.nativePluginDir);
					result.add(pluginInstance);
				}
				return result.build();
			}
		});
	}
	
	private Map<String, PluginInstance> doGetComponentTypePluginInstancesByLocalIdent(String ifComponentType) {
		return cache.get(ifComponentType, new Cache.Initializer1<String, Map<String, PluginInstance>>() {
			@Override
			public Map<String, PluginInstance> init(String compType) {
				return Maps.uniqueIndex(doGetComponentTypePluginInstances(compType), PLUGIN_INSTANCE_TO_LOCAL_IDENT);
			}
		});
	}
	
	private Set<PluginInstance> doGetComponentTypePluginInstances(String ifComponentType) {
		return cache.get(ifComponentType, new Cache.Initializer1<String, Set<PluginInstance>>() {
			@Override
			public Set<PluginInstance> init(String ifComponentType) {
				// The search begins at the type folder's parent, so the type folder itself is
				// never taken as the plugin folder.
				File dir = explorer.ifComponentTypes().getDirectory(ifComponentType);
				SetMultimap<File, PluginInstance> pluginInstancesByDir = doGetComponentPluginInstancesByComponentsPlugin();
				// walk up to the components plugin that contains the type
				while ((dir = dir.getParentFile()) != null) {
					// Only plugin folders that yielded at least one instance are keys, since an
					// immutable multimap keeps no empty keys. A components plugin without native
					// plugins is therefore passed over, and the walk climbs on to the file-system
					// root, giving an empty set if nothing matches.
					if (pluginInstancesByDir.containsKey(dir)) {
						return pluginInstancesByDir.get(dir);
					}
				}
				return ImmutableSet.of();
			}
		});
	}
	
	private Map<String, PluginInstance> doGetEventTypePluginInstancesByLocalIdent(String eventType) {
		return cache.get(eventType, new Cache.Initializer1<String, Map<String, PluginInstance>>() {
			@Override
			public Map<String, PluginInstance> init(String eventType) {
				return Maps.uniqueIndex(doGetEventTypePluginInstances(eventType), PLUGIN_INSTANCE_TO_LOCAL_IDENT);
			}
		});
	}
	
	private Set<PluginInstance> doGetEventTypePluginInstances(String eventType) {
		return cache.get(eventType, new Cache.Initializer1<String, Set<PluginInstance>>() {
			@Override
			public Set<PluginInstance> init(String eventType) {
				// Resolved exactly like component types: the event type's folder is walked up to
				// its enclosing components plugin.
				File dir = explorer.eventTypes().getDirectory(eventType);
				SetMultimap<File, PluginInstance> pluginInstancesByDir = doGetComponentPluginInstancesByComponentsPlugin();
				// walk up to the components plugin that contains the type
				while ((dir = dir.getParentFile()) != null) {
					if (pluginInstancesByDir.containsKey(dir)) {
						return pluginInstancesByDir.get(dir);
					}
				}
				return ImmutableSet.of();
			}
		});
	}
	
	private SetMultimap<File, PluginInstance> doGetComponentPluginInstancesByComponentsPlugin() {
		return cache.get(new Cache.Initializer0<SetMultimap<File,PluginInstance>>() {
			@Override
			public SetMultimap<File, PluginInstance> init() throws IOException {
				ImmutableSetMultimap.Builder<File, PluginInstance> result = ImmutableSetMultimap.builder();
				
				for (File pluginDir : context.getComponentsPluginDirs()) {
					// Skipping the built-in folder keeps it out of this multimap, so
					// doGetBuiltinPluginInstances is the only source of built-ins.
					if (Constants.BUILTIN_COMPONENTS.equals(pluginDir.getName())) {
						continue;
					}
					// Each instance receives the canonical base path, while the multimap key stays
					// the File exactly as the context returned it.
					String nativePluginsBase = pluginDir.getCanonicalPath();
					for (PluginInstanceInfo info : findComponentPluginInstanceInfos(pluginDir)) {
						PluginInstance pluginInstance = new ComponentPluginInstance(nativePluginsBase,
								info.definitionFileName, info.manifest, info.nativePluginDir);
						result.put(pluginDir, pluginInstance);
					}
				}
				
				return result.build();
			}
		});
	}
	
	private Map<String, PluginInstance> doGetStylePluginInstancesByLocalIdent(String style) {
		return cache.get(style, new Cache.Initializer1<String, Map<String, PluginInstance>>() {
			@Override
			public Map<String, PluginInstance> init(String style) {
				return Maps.uniqueIndex(doGetStylePluginInstances(style), PLUGIN_INSTANCE_TO_LOCAL_IDENT);
			}
		});
	}
	
	private Set<PluginInstance> doGetStylePluginInstances(String style) {
		// An unknown style gives an empty set, since SetMultimap.get never returns null.
		return doGetStylePluginInstancesByStylePlugin().get(style);
	}
	
	private SetMultimap<String, PluginInstance> doGetStylePluginInstancesByStylePlugin() {
		return cache.get(new Cache.Initializer0<SetMultimap<String, PluginInstance>>() {
			@Override
			public SetMultimap<String, PluginInstance> init() throws IOException {
				ImmutableSetMultimap.Builder<String, PluginInstance> result = ImmutableSetMultimap.builder();
				
				// Keys are style names; each style's plugin folder is scanned for definitions, and
				// its instances are grouped under that name.
				BiMap<String, File> stylePluginDirs = context.getStylePluginDirs();
				for (String style : stylePluginDirs.keySet()) {
					File pluginDir = stylePluginDirs.get(style);
					String nativePluginsBase = pluginDir.getCanonicalPath();
					for (PluginInstanceInfo info : findStylePluginInstanceInfos(pluginDir)) {
						PluginInstance pluginInstance = new StylePluginInstance(nativePluginsBase,
								info.definitionFileName, info.manifest, info.nativePluginDir);
						result.put(style, pluginInstance);
					}
				}
				
				return result.build();
			}
		});
	}
	
	/**
	 * Result of scanning one definitions entry: the logical definition name (without any .ref
	 * suffix), the parsed manifest root and the canonical plugin folder.
	 */
	private static final class PluginInstanceInfo {
		final String definitionFileName;
		final Element manifest;
		final File nativePluginDir;
		PluginInstanceInfo(String definitionFileName, Element manifest, File nativePluginDir) {
			this.definitionFileName = definitionFileName;
			this.manifest = manifest;
			this.nativePluginDir = nativePluginDir;
		}
	}
	
	private Collection<PluginInstanceInfo> findComponentPluginInstanceInfos(File componentPluginDir) {
		// A plugin without a definitions folder contributes nothing instead of failing.
		File defsDir = new File(componentPluginDir, NATIVE_PLUGINS_DEFINITIONS_DIR_NAME);
		if (!defsDir.isDirectory()) {
			return ImmutableList.of();
		}
		return findPluginInstanceInfos(defsDir);
	}
	
	private Collection<PluginInstanceInfo> findStylePluginInstanceInfos(File stylePluginDir) {
		File defsDir = new File(stylePluginDir, NATIVE_PLUGINS_DEFINITIONS_DIR_NAME);
		if (!defsDir.isDirectory()) {
			return ImmutableList.of();
		}
		return findPluginInstanceInfos(defsDir);
	}
	
	private Collection<PluginInstanceInfo> findPluginInstanceInfos(File definitionsDir) {
		// Callers check isDirectory first; listFiles would return null for a non-directory.
		assert definitionsDir.isDirectory();
		List<PluginInstanceInfo> result = Lists.newArrayList();
		synchronized (FILES_LOCK) {
			// listFiles guarantees no order, so the order of the returned infos follows the file
			// system.
			for (File defFile : definitionsDir.listFiles()) {
				String defFileLogicalName;
				if (defFile.isFile() && defFile.getName().endsWith(".ref")) {
					// a ".ref" file holds the path of the actual plugin definition
					defFileLogicalName = StringUtils.removeEnd(defFile.getName(), ".ref");
					try {
						// The target path is the trimmed UTF-8 content. For example, "foo.zip.ref"
						// holding "../shared/foo.zip" keeps the logical name "foo.zip" and
						// resolves against the definitions folder to a canonical path.
						File ref = new File(Files.toString(defFile, Charsets.UTF_8).trim());
						if (ref.isAbsolute()) {
							defFile = ref;
						} else {
							defFile = new File(definitionsDir, ref.getPath()).getCanonicalFile();
						}
					} catch (IOException e) {
						throw new RuntimeException(String.format("Error resolving native plugin reference %s", defFile), e);
					}
				} else {
					defFileLogicalName = defFile.getName();
				}
				File nativePluginDir;
				try {
					// A folder counts only if plugin.xml sits directly inside it; any other entry
					// that is not a .zip is ignored, including a .ref whose target is neither.
					if (defFile.isDirectory()) {
						if (!new File(defFile, MANIFEST_FILE_NAME).exists()) {
							continue;
						}
						nativePluginDir = defFile;
					} else if (defFile.getName().endsWith(".zip")) {
						nativePluginDir = extractZippedPlugin(defFile);
					} else {
						continue;
					}
					// The canonical form gives every scan equal Files for one plugin, whether it
					// is reached directly, through a .ref or from the temp folder.
					nativePluginDir = nativePluginDir.getCanonicalFile();
				} catch (IOException e) {
					throw new RuntimeException(String.format("Error reading native plugin from %s", defFile), e);
				}
				// A malformed manifest fails the whole scan with InvalidNativePluginException
				// rather than skipping that one plugin.
				Element manifest = parsePluginManifest(nativePluginDir);
				PluginInstanceInfo info = new PluginInstanceInfo(defFileLogicalName, manifest, nativePluginDir);
				result.add(info);
			}
		}
		
		return result;
	}
	
	private File extractZippedPlugin(final File zipFile) throws IOException {
		// The temp folder is obtained through the cache per archive File and named after the
		// upper-case MD5 of the archive bytes, so two paths with identical content share
		// tmpdir/native_plugins/<MD5>.
		File tempDir = cache.get(zipFile, new Cache.Initializer1<File, File>() {
			@Override
			public File init(File zipFile) throws IOException {
				File baseDir = new File(System.getProperty("java.io.tmpdir"));
				String md5 = Files.hash(zipFile, Hashing.md5()).toString().toUpperCase();
				File tempDir = new File(baseDir, "native_plugins" + File.separator + md5);
				tempDir.deleteOnExit();
				return tempDir;
			}
		});
	
		// skip extraction if the directory already exists and was touched recently
		boolean doExtraction = true;
		// A new folder has its modification time set to now, and extraction then runs.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
			tempDir.setLastModified(System.currentTimeMillis());
		} else {
			// An existing folder modified less than TEMPDIR_COOLDOWN_INTERVAL ago is reused as it
			// is; an older one is extracted again over its current contents.
			if (System.currentTimeMillis() - tempDir.lastModified() < TEMPDIR_COOLDOWN_INTERVAL) {
				doExtraction = false;
			}
		}
		
		if (doExtraction) {
			Closer zipCloser = Closer.create();
			try {
				FileInputStream in = zipCloser.register(new FileInputStream(zipFile));
				ZipInputStream zin = zipCloser.register(new ZipInputStream(in));
				// Canonicalized once, so each entry is checked against the real target location.
				File canonicalTempDir = tempDir.getCanonicalFile();
				ZipEntry entry = zin.getNextEntry();
				while (entry != null) {
					File entryFile = new File(tempDir, entry.getName());
					// Entry names such as "../x" resolve outside tempDir and abort extraction with
					// an IOException, which the scan wraps in a RuntimeException.
					if (!isWithinDirectory(canonicalTempDir, entryFile)) {
						throw new IOException(String.format("Archive entry %s lies outside of %s", entry.getName(), tempDir));
					}
					if (entry.isDirectory()) {
						entryFile.mkdirs();
					} else {
						// Archives may list files without their folder entries, so parent folders
						// are created first.
						entryFile.getParentFile().mkdirs();
						Closer entryCloser = Closer.create();
						try {
							FileOutputStream out = entryCloser.register(new FileOutputStream(entryFile));
							// Copies only the current entry, because ZipInputStream reports end of
							// stream at the end of each entry.
							ByteStreams.copy(zin, out);
						} catch (Throwable e) {
							// Closer.rethrow records the failure so that close() in finally cannot
							// hide it behind an exception from closing.
							throw entryCloser.rethrow(e);
						} finally {
							entryCloser.close();
						}
					}
					entry = zin.getNextEntry();
				}
			} catch (Throwable e) {
				throw zipCloser.rethrow(e);
			} finally {
				zipCloser.close();
			}
			
		}
		
		// The manifest may sit at the archive root or inside single wrapper folders; the returned
		// plugin folder is the manifest's parent, not necessarily tempDir.
		File manifestFile = lookupPluginManifestFile(tempDir);
		if (manifestFile == null) {
			throw new InvalidNativePluginException("No framework plugin found in archive " + zipFile);
		}
		return manifestFile.getParentFile();
	}
	
	/**
	 * 5 * 60 * 1000 ms = 300000 ms, that is, five minutes.
	 */
	private static final long TEMPDIR_COOLDOWN_INTERVAL = 5 * 60 * 1000;
	
	private static boolean isWithinDirectory(File canonicalDir, File file) throws IOException {
		String dirPath = canonicalDir.getPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as .../AB12 from passing as inside .../AB1
		// through a plain prefix match.
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}
	
	/**
	 * Finds the manifest in the given directory, or descends into its only child directory (ignoring
	 * archiver metadata folders) when the directory contains nothing else.
	 */
	@Nullable
	private static File lookupPluginManifestFile(File unzippedPluginDir) {
		File manifestFile = new File(unzippedPluginDir, MANIFEST_FILE_NAME);
		if (manifestFile.isFile()) {
			return manifestFile;
		}
		File singleChildDirectory = null;
		// For example, a root holding only "myplugin/" and "__MACOSX/" descends into "myplugin";
		// any regular file, or a second folder that is not ignored, ends the search with null.
		for (File child : unzippedPluginDir.listFiles()) {
			if (!child.isDirectory()) {
				singleChildDirectory = null;
				break;
			}
			if (IGNORED_ZIP_DIR_NAMES.contains(child.getName())) {
				continue;
			}
			if (singleChildDirectory != null) {
				singleChildDirectory = null;
				break;
			}
			singleChildDirectory = child;
		}
		if (singleChildDirectory != null) {
			return lookupPluginManifestFile(singleChildDirectory);
		}
		return null;
	}
	
	private Element parsePluginManifest(File nativePluginDir) {
		File manifestFile = new File(nativePluginDir, MANIFEST_FILE_NAME);
		try {
			// Any failure in reading or parsing, not just an IOException, becomes an
			// InvalidNativePluginException naming the manifest.
			return explorer.parseXMLFile(manifestFile).getRootElement();
		} catch (Exception e) {
			throw new InvalidNativePluginException(String.format("Error parsing plugin manifest file %s", manifestFile), e);
		}
	}
	
	@MixinMethod(name="getRequiredNativePlugins")
	public Collection<PluginInstance> getRequiredByElement(Element element) {
		// Event elements resolve against their event type's plugins; all other elements resolve
		// against their component type's plugins.
		if (EventElements.is(element)) {
			return doGetRequiredByEvent(element);
		} else {
			return doGetRequiredByComponent(element);
		}
	}
	
	private Collection<PluginInstance> doGetRequiredByComponent(Element ifComp) {
		// An element with no required identifiers returns early without building any of the
		// caches.
		List<String> requiredIdentifiers = explorer.mobileModel().getRequiredNativePluginInstanceIdentifiers(ifComp);
		if (requiredIdentifiers.isEmpty()) {
			return ImmutableList.of();
		}
		String compType = IFComponentElements.getType(ifComp);
		Map<String, PluginInstance> componentInstancesByIdent = doGetComponentTypePluginInstancesByLocalIdent(compType);
		Map<String, PluginInstance> builtinInstancesByIdent = doGetBuiltinPluginInstanceByLocalIdent();
		List<PluginInstance> result = Lists.newArrayListWithExpectedSize(requiredIdentifiers.size());
		// The result keeps the order and any duplicates of the required identifiers; one unknown
		// identifier fails the whole call with IllegalArgumentException.
		for (String identifier : requiredIdentifiers) {
			PluginInstance pluginInstance = componentInstancesByIdent.get(identifier);
			if (pluginInstance == null) {
				pluginInstance = builtinInstancesByIdent.get(identifier);
			}
			Preconditions.checkArgument(pluginInstance != null, "Unknown required native plugin instance '%s'", identifier);
			result.add(pluginInstance);
		}
		return result;
	}
	
	private Collection<PluginInstance> doGetRequiredByEvent(Element event) {
		List<String> requiredIdentifiers = explorer.mobileModel().getRequiredNativePluginInstanceIdentifiers(event);
		if (requiredIdentifiers.isEmpty()) {
			return ImmutableList.of();
		}
		String eventType = EventElements.getType(event);
		Map<String, PluginInstance> eventInstancesByIdent = doGetEventTypePluginInstancesByLocalIdent(eventType);
		Map<String, PluginInstance> builtinInstancesByIdent = doGetBuiltinPluginInstanceByLocalIdent();
		List<PluginInstance> result = Lists.newArrayListWithExpectedSize(requiredIdentifiers.size());
		for (String identifier : requiredIdentifiers) {
			// Same lookup order as for components: the event type's instances, then the built-ins.
			PluginInstance pluginInstance = eventInstancesByIdent.get(identifier);
			if (pluginInstance == null) {
				pluginInstance = builtinInstancesByIdent.get(identifier);
			}
			Preconditions.checkArgument(pluginInstance != null, "Unknown required native plugin instance '%s'", identifier);
			result.add(pluginInstance);
		}
		return result;
	}
	
	@MixinMethod(name="getRequiredNativePlugins")
	public Collection<PluginInstance> getRequiredByLayoutResource(Resource resource) {
		// Layout resources of any other type require no native plugin.
		if(resource.getType() != Type.NATIVE_PLUGIN) {
			return ImmutableList.of();
		}
		// A NATIVE_PLUGIN resource names exactly one instance through its nativePluginLocalId
		// attribute, which is looked up first in the resource's style and then among the
		// built-ins.
		String identifier = resource.getElement().attributeValue("nativePluginLocalId");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(identifier), "Missing native plugin reference in layout resource '%s'", resource);
		final List<String> requiredIdentifiers = ImmutableList.of(identifier);
		String style = resource.getStyle();
		final Map<String, PluginInstance> styleInstancesByIdent = doGetStylePluginInstancesByLocalIdent(style);
		final Map<String, PluginInstance> builtinInstancesByIdent = doGetBuiltinPluginInstanceByLocalIdent();
		List<PluginInstance> result = Lists.newArrayListWithExpectedSize(requiredIdentifiers.size());
		for (String requiredIdentifier : requiredIdentifiers) {
			PluginInstance pluginInstance = styleInstancesByIdent.get(requiredIdentifier);
			if (pluginInstance == null) {
				pluginInstance = builtinInstancesByIdent.get(requiredIdentifier);
			}
			Preconditions.checkArgument(pluginInstance != null, "Unknown required native plugin instance '%s'", requiredIdentifier);
			result.add(pluginInstance);
		}
		return result;
	}
}
