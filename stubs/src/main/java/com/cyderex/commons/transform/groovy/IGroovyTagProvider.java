/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.transform.groovy;

/**
 * Supplies tags to the templates of a runner. The callers use no member of it.
 */
public interface IGroovyTagProvider {
}
