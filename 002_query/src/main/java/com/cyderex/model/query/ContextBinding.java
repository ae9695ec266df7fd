/*
 * Groovy binding that pins the context under the variable "wr" and falls back to an optional
 * parent binding for variables it does not hold itself.
 */
package com.cyderex.model.query;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import groovy.lang.Binding;
import groovy.lang.MissingPropertyException;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Binding that exposes the {@code wr} variable bound to the associated context,
 * and nests an optional parent binding.
 */
final class ContextBinding extends Binding {

  private static final String CONTEXT_BINDING_VAR = "wr";
  @Nullable private final Binding parentBinding;

  ContextBinding(Context context, Optional<Binding> parentBinding) {
    Preconditions.checkNotNull(context);
    this.parentBinding = parentBinding.orNull();
    if (this.parentBinding != null) {
      Map<String, Object> parentVars = this.parentBinding.getVariables();
      Object parentContext = parentVars.get(CONTEXT_BINDING_VAR);
      // A parent binding may be shared only by one context; a parent already holding a different
      // "wr" is rejected.
      Preconditions.checkArgument(parentContext == null || parentContext == context,
          "The parent binding is being used by another context");
    }
    // Uses the superclass setter because the overridden setVariable refuses the "wr" name.
    super.setVariable(CONTEXT_BINDING_VAR, context);
  }
  
  @Override
  public void setVariable(String name, Object value) {
    Preconditions.checkArgument(!CONTEXT_BINDING_VAR.equals(name), "Cannot overwrite variable '%s'",
        CONTEXT_BINDING_VAR);
    super.setVariable(name, value);
  }
  
  @Override
  public Object getVariable(String name) {
    try {
      return super.getVariable(name);
    } catch (MissingPropertyException e) {
      // Lookups missing here are retried in the parent, and the original exception is rethrown
      // when there is none.
      if (parentBinding != null) {
        return parentBinding.getVariable(name);
      }
      throw e;
    } 
  }

}
