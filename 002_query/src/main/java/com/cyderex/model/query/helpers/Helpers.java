package com.cyderex.model.query.helpers;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;
import com.cyderex.commons.transform.groovy.mixin.Mixin;

import java.net.URL;
import java.util.List;

/**
 * Class that provides Groovy Mixin and Templates for helpers.
 */
public final class Helpers {

	/**
	 * Built once when the class loads and shared by every caller, so all helpers see the same
	 * mixin.
	 */
	private static final Mixin MIXIN;
    static {
        Mixin.Builder b = new Mixin.Builder();
        b.addClass(ShorthandMethods.class);
        MIXIN = b.build();
    }
    
    private static final List<URL> TEMPLATE_URLS;
    static {
    	// An ImmutableList keeps insertion order, so templates are listed in the order they are
    	// added below.
    	ImmutableList.Builder<URL> b = ImmutableList.builder();
    	addTemplateSource(b, "TemplateHelper.template");
    	addTemplateSource(b, "Enums.template");
    	TEMPLATE_URLS = b.build();
    }

	private static void addTemplateSource(
		ImmutableList.Builder<URL> builder, String classRelativePath) {
		
		try {
			// Paths are resolved relative to this class's package.
			builder.add(Resources.getResource(Helpers.class, classRelativePath));
		} catch (Exception e) {
			// A missing template fails the static initializer, so the class cannot load at all
			// rather than running with fewer templates.
			throw Throwables.propagate(e);
		}
	}
	
    private Helpers() {
        // Private constructor to prevent instantiation
    }

    /**
     * Returns the Groovy Mixin to be used with all helpers.
     * 
     * @return The mixin.
     */
    public static Mixin getMixin() {
        return MIXIN;
    }
    
    /**
     * Returns the list of URLs to the helper templates.
     * 
     * @return The list of templates URLs.
     */
    public static List<URL> getTemplateURLs() {
    	return TEMPLATE_URLS;
    }
}
