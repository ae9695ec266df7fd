/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.base.reflect;

/**
 * The reflective call during which a value is converted.
 */
public final class InvocationContext {
}
