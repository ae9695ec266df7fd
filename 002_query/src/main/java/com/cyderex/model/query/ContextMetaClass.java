/*
 * Groovy meta-class that routes property access on a context: properties with a public getter or
 * setter use it, and any other property goes through the context's own get or set. Method calls
 * reach only public meta-methods, and anything else is handed to the missing-method handling.
 */
package com.cyderex.model.query;

import groovy.lang.DelegatingMetaClass;
import groovy.lang.MetaBeanProperty;
import groovy.lang.MetaClass;
import groovy.lang.MetaMethod;
import groovy.lang.MetaProperty;

/**
 * Meta-Class that forwards properties without a public accessor to the owning
 * context, and only allows invoking public methods.
 */
final class ContextMetaClass extends DelegatingMetaClass {

  ContextMetaClass(MetaClass metaClass) {
    super(metaClass);
  }
  
  @Override
  public Object getProperty(Object object, String property) {
    MetaProperty metaProperty = getMetaProperty(property);
    if (metaProperty instanceof MetaBeanProperty
        && ((MetaBeanProperty) metaProperty).getGetter() != null
        && ((MetaBeanProperty) metaProperty).getGetter().isPublic()) {
      return metaProperty.getProperty(object);
    } else {
      // The object is cast to Context, so this meta-class must only be attached to contexts.
      return ((Context) object).get(property);
    }
  }
  
  @Override
  public void setProperty(Object object, String property, Object newValue) {
    MetaProperty metaProperty = getMetaProperty(property);
    if (metaProperty instanceof MetaBeanProperty
        && ((MetaBeanProperty) metaProperty).getSetter() != null
        && ((MetaBeanProperty) metaProperty).getSetter().isPublic()) {
      metaProperty.setProperty(object, newValue);
    } else {
      ((Context) object).set(property, newValue);
    }
  }
  
  @Override
  public final Object invokeMethod(Object object, String methodName, Object arguments) {
    if (arguments instanceof Object[]) {
      // A single non-array argument is wrapped in a one-element array so both forms share the
      // public-only check below.
      return invokeMethod(object, methodName, (Object[]) arguments);
    } else {
      return invokeMethod(object, methodName, new Object[] { arguments });
    }
  }
  
  @Override
  public Object invokeMethod(Object object, String methodName, Object[] arguments) {
    MetaMethod metaMethod = getMetaMethod(methodName, arguments);
    // Non-public or unresolved methods are not invoked but treated as missing.
    if (metaMethod != null && metaMethod.isPublic()) {
      return metaMethod.invoke(object, arguments);
    } else {
      return invokeMissingMethod(object, methodName, arguments);
    }
  }

}
