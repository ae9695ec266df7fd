/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.transform.groovy.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.cyderex.commons.base.reflect.AbstractValueConverter;

/**
 * On a mixin method, converts its result; on a parameter, converts the argument when it is an
 * instance of the converter's source class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface MixinConverter {

  Class<? extends AbstractValueConverter<?, ?>> value();
}
