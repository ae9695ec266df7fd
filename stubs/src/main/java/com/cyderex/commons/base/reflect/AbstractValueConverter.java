/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.base.reflect;

/**
 * Converts values of a source class into values of a target class during a reflective call.
 *
 * @param <S> the source type
 * @param <T> the target type
 */
public abstract class AbstractValueConverter<S, T> {

  private final Class<? super S> sourceClass;

  protected AbstractValueConverter(Class<? super S> sourceClass, Class<? super T> targetClass) {
    this.sourceClass = sourceClass;
  }

  /** The class whose instances this converter takes. */
  public final Class<? super S> getSourceClass() {
    return sourceClass;
  }

  public abstract T convert(S input, InvocationContext context);
}
