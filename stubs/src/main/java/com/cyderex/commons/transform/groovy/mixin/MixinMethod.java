/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.transform.groovy.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a method to Groovy scripts and templates through a {@link Mixin}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MixinMethod {

  /** Whether the method belongs in the helper documentation (metadata only). */
  boolean documented() default false;

  /** The exposed name; the Java name when empty. */
  String name() default "";
}
