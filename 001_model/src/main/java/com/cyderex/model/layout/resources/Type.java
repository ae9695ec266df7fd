package com.cyderex.model.layout.resources;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Resource content types for which extension point files can be registered.
 * 
 */
public enum Type {
	JSP_DECLARATION(Scope.SERVER, "jsptaglib", "jspdeclaration", "JSP Declaration"),

	JAVASCRIPT(Scope.CLIENT, "javascript", "javascript", "JavaScript"),

	CSS(Scope.CLIENT, "css", "css", "CSS Stylesheet"),

	NATIVE_PLUGIN(Scope.CLIENT, "nativePlugin", "nativeplugin", "Native Plugin"),

	;

	/**
	 * Built once at class load; Maps.uniqueIndex throws if two constants share a configuration
	 * name, so each configurationName must stay unique.
	 */
	private static final Map<String, Type> BY_CONFIGURATION_NAME = Maps.uniqueIndex(Arrays.asList(values()), new Function<Type, String>() {
		public String apply(Type type) {
			return type.configurationName;
		}
	});

	/**
	 * Generation category names may repeat across constants, so this is a multimap and a lookup
	 * can return several types.
	 */
	private static final Multimap<String, Type> BY_GENERATION_CATEGORY_NAME = Multimaps.index(Arrays.asList(values()), new Function<Type, String>() {
		public String apply(Type type) {
			return type.generationCategoryName;
		}
	});

	private final Scope scope;

	private final String configurationName;

	private final String generationCategoryName;

	private final String visibleName;

	/**
	 * Every attribute is required; a null argument fails with NullPointerException while the enum
	 * class is initialized.
	 */
	Type(Scope scope, String configurationName, String generationCategoryName, String visibleName) {
		this.scope = checkNotNull(scope);
		this.configurationName = checkNotNull(configurationName);
		this.generationCategoryName = checkNotNull(generationCategoryName);
		this.visibleName = checkNotNull(visibleName);
	}

	/**
	 * The scope to which this extension point type belongs to.
	 * 
	 * @return the scope
	 */
	public Scope getScope() {
		return scope;
	}

	/**
	 * The name of the extension point type in configurations.
	 * 
	 * <h4>Discussion</h4> This happens i.e. in configuration files where you
	 * find something like <code>&lt;typ name="javascript"/&gt;</code>.
	 * 
	 * @return the configuration name
	 */
	public String getConfigurationName() {
		return configurationName;
	}

	/**
	 * The default category name of the extension point type.
	 * 
	 * <h4>Discussion</h4> This is the name of the default resource category
	 * of the extension point type.
	 * 
	 * @return the generation category name
	 */
	public String getGenerationCategoryName() {
		return generationCategoryName;
	}

	/**
	 * The name of the extension point type that is suited to display it to the
	 * user in the UI, i.e. <code>'JSP Declaration'</code> etc.
	 * 
	 * @return the visible name
	 */
	public String getVisibleName() {
		return visibleName;
	}

	/**
	 * The <code>String</code> representation of an extension point type is the
	 * same as returned by {@link #getVisibleName()}.
	 * 
	 * @return the visible name
	 */
	@Override
	public String toString() {
		return visibleName;
	}

	/**
	 * Looks up the extension point type by its configuration name.
	 * 
	 * @param configurationName
	 *          the configuration name
	 * @return the extension point type
	 */
	public static Type forConfigurationName(String configurationName) {
		// A null name is rejected before the lookup.
		checkNotNull(configurationName);
		Type type = BY_CONFIGURATION_NAME.get(configurationName);
		// An unknown name throws IllegalArgumentException instead of returning null.
		checkArgument(type != null, "No type for configuration name '%s'", configurationName);
		return type;
	}

	/**
	 * Looks up all extension point types by their default generation category
	 * name.
	 * 
	 * @param generationCategoryName
	 *          the generation category name
	 * @return the extension point types
	 */
	public static Collection<Type> forGenerationCategoryName(String generationCategoryName) {
		checkNotNull(generationCategoryName);
		// The key check comes first because the multimap returns an empty collection, not null,
		// for an absent key.
		checkArgument(BY_GENERATION_CATEGORY_NAME.containsKey(generationCategoryName), "No type for generation category name '%s'", generationCategoryName);
		// The returned collection is the index's own view, listing types in declaration order.
		return BY_GENERATION_CATEGORY_NAME.get(generationCategoryName);
	}
}
