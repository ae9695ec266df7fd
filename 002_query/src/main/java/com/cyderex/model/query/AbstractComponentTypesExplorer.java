/*
 * Discovers component types by scanning the definitions subdirectory of each plugin directory, and
 * keeps a type only when its folder holds a definition file. Public lookups go through doGetInfo,
 * which rejects null and unknown types. Each Info parses its XML definition lazily on first
 * request and keeps the root element.
 */
package com.cyderex.model.query;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.cyderex.model.problems.InvalidComponentDefinitionException;
import com.cyderex.model.query.cache.Cache;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

abstract class AbstractComponentTypesExplorer<X extends Explorer> extends AbstractSpecialExplorer<X> {

	protected AbstractComponentTypesExplorer(X explorer){
		super(explorer);
	}

	public final Set<String> getDefined() {
		return doGetInfos().keySet();
	}

	public final Element getDefinition(String type) {
		return doGetInfo(type).getDefinition();
	}

	public final File getDirectory(String type) {
		return doGetInfo(type).getDirectory();
	}

	protected abstract String getLabel();

	protected abstract String getDefinitionsDirectoryName();

	protected abstract File locateDefinitionFile(File defDir);

	private Info doGetInfo(String type) {
		Preconditions.checkNotNull(type);
		Info info = doGetInfos().get(type);
		Preconditions.checkArgument(info != null, "Unknown %s type '%s'", getLabel(), type);
		return info;
	}

	private Map<String, Info> doGetInfos() {
		// The scan is cached under the definitions directory name, while filterInfos is applied to
		// the result on every call, outside the cache.
		return filterInfos(cache.get(getDefinitionsDirectoryName(), new Cache.Initializer1<String, Map<String, Info>>() {
			public Map<String, Info> init(String definitionsDirName) {
				ImmutableMap.Builder<String, Info> result = ImmutableMap.builder();
				for (File pluginDir : context.getComponentsPluginDirs()) {
					File defsDir = new File(pluginDir, definitionsDirName);
					if (!defsDir.isDirectory())
						continue;
					for (File defDir : defsDir.listFiles(FileFilters.directory())) {
						File defFile = locateDefinitionFile(defDir);
						if (defFile.isFile())
							try {
								// The type name is the folder name; ImmutableMap.Builder.build
								// throws if two plugins define a folder with the same name.
								result.put(defDir.getName(), new Info(defDir.getName(), defDir.getCanonicalFile()));
							}
							catch (IOException e) {
								throw new RuntimeException(String.format("Error accessing %s directory %s", getLabel(), defDir), e);
							}
					}
				}
				return result.build();
			}
		}));
	}

	/**
	 * Hook for subclasses to narrow the discovered types; this default keeps them all.
	 */
	protected Map<String, Info> filterInfos(Map<String, Info> infosMap) {
		return infosMap;
	}

	protected final class Info {

		private final String type;
		private final File directory;
		private Element definition = null;

		private Info(String type, File directory) {
			this.type = type;
			this.directory = directory;
		}

		protected File getDirectory() {
			return directory;
		}

		/**
		 * Synchronized so concurrent callers parse the file only once; a parse failure leaves
		 * definition null, so the next call tries again.
		 */
		protected synchronized Element getDefinition() {
			if (definition == null) {
				File defFile = locateDefinitionFile(directory);
				try {
					definition = explorer.parseXMLFile(defFile).getRootElement();
				}
				catch (Exception e) {
					throw new InvalidComponentDefinitionException(String.format("Error parsing %s definition file for '%s'", getLabel(),
							type), e);
				}
			}
			return definition;
		}
	}

}
