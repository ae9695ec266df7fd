/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call. It hands on to Groovy.
 */
package com.cyderex.commons.transform.groovy.mixin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import com.cyderex.commons.base.reflect.AbstractValueConverter;
import com.cyderex.commons.base.reflect.InvocationContext;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Primitives;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GString;
import groovy.lang.MissingMethodException;

/**
 * Exposes {@link MixinMethod} methods to Groovy as closures, one per exposed name, bound as
 * binding variables. A closure picks among the methods behind its name at call time, by the
 * number and runtime types of the arguments.
 */
public final class Mixin {

  private static final int NO = -1;

  private final Map<String, List<Invoker>> invokers;

  private Mixin(Map<String, List<Invoker>> invokers) {
    this.invokers = invokers;
  }

  /** Binds one closure per exposed name; the other variables of the binding stay. */
  public void addTo(Binding binding) {
    for (Map.Entry<String, List<Invoker>> entry : invokers.entrySet()) {
      binding.setVariable(entry.getKey(), new MixinClosure(this, entry.getKey(), entry.getValue()));
    }
  }

  public static final class Builder {

    private final Map<String, Map<List<Class<?>>, Invoker>> invokers =
        new LinkedHashMap<String, Map<List<Class<?>>, Invoker>>();

    public Builder() {
    }

    /** Adds the static annotated methods of the class and its superclasses. */
    public Builder addClass(Class<?> type) {
      collect(type, null);
      return this;
    }

    /** Adds the annotated methods of the object's class and superclasses, called on it. */
    public Builder addObject(Object object) {
      collect(object.getClass(), object);
      return this;
    }

    public Mixin build() {
      Map<String, List<Invoker>> built = new LinkedHashMap<String, List<Invoker>>();
      for (Map.Entry<String, Map<List<Class<?>>, Invoker>> entry : invokers.entrySet()) {
        built.put(entry.getKey(), ImmutableList.copyOf(entry.getValue().values()));
      }
      return new Mixin(built);
    }

    /**
     * Walks up from the class: the most derived annotated declaration of a signature counts, and
     * the call dispatches virtually, so an override without the annotation still runs.
     */
    private void collect(Class<?> type, @Nullable Object target) {
      Set<List<Object>> seen = new HashSet<List<Object>>();
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
        for (Method method : c.getDeclaredMethods()) {
          MixinMethod annotation = method.getAnnotation(MixinMethod.class);
          boolean isStatic = Modifier.isStatic(method.getModifiers());
          if (annotation == null || method.isBridge() || method.isSynthetic()
              || target == null && !isStatic || !seen.add(Arrays.<Object>asList(
                  method.getName(), Arrays.asList(method.getParameterTypes())))) {
            continue;
          }
          method.setAccessible(true);
          String name = annotation.name().isEmpty() ? method.getName() : annotation.name();
          if (!invokers.containsKey(name)) {
            invokers.put(name, new LinkedHashMap<List<Class<?>>, Invoker>());
          }
          invokers.get(name).put(Arrays.<Class<?>>asList(method.getParameterTypes()),
              new Invoker(isStatic ? null : target, method));
        }
      }
    }
  }

  /** One method behind an exposed name, with its converters and implied values. */
  private static final class Invoker {

    private final Object target;
    private final Method method;
    private final Class<?>[] types;
    private final AbstractValueConverter<?, ?>[] converters;
    private final Supplier<?>[] implied;
    private final AbstractValueConverter<?, ?> resultConverter;
    private int impliedCount;

    Invoker(@Nullable Object target, Method method) {
      this.target = target;
      this.method = method;
      this.types = method.getParameterTypes();
      this.converters = new AbstractValueConverter<?, ?>[types.length];
      this.implied = new Supplier<?>[types.length];
      Annotation[][] annotations = method.getParameterAnnotations();
      for (int i = 0; i < types.length; i++) {
        for (Annotation annotation : annotations[i]) {
          if (annotation instanceof MixinConverter) {
            converters[i] = newInstance(((MixinConverter) annotation).value());
          } else if (annotation instanceof MixinImplied) {
            implied[i] = newInstance(((MixinImplied) annotation).value());
            impliedCount++;
          }
        }
      }
      MixinConverter converter = method.getAnnotation(MixinConverter.class);
      this.resultConverter = converter == null ? null : newInstance(converter.value());
    }

    /**
     * Lines the Groovy arguments up with the parameters, filling implied ones and gathering
     * varargs into an array; null when their number does not fit.
     */
    @Nullable
    Object[] lineUp(Object[] args) {
      int n = types.length;
      if (method.isVarArgs() && !(args.length == n
          && (args[n - 1] == null || types[n - 1].isInstance(args[n - 1])))) {
        if (args.length < n - 1) {
          return null;
        }
        Object[] slots = Arrays.copyOf(args, n);
        Class<?> component = types[n - 1].getComponentType();
        Object rest = Array.newInstance(component, args.length - n + 1);
        for (int i = n - 1; i < args.length; i++) {
          if (distance(args[i], component) == NO) {
            return null;
          }
          Array.set(rest, i - n + 1, coerce(args[i], component));
        }
        slots[n - 1] = rest;
        return slots;
      }
      if (args.length == n) {
        return args.clone();
      }
      if (impliedCount == 0 || args.length != n - impliedCount) {
        return null;
      }
      Object[] slots = new Object[n];
      for (int i = 0, given = 0; i < n; i++) {
        slots[i] = implied[i] != null ? implied[i].get() : args[given++];
      }
      return slots;
    }

    /**
     * How loosely lined-up arguments fit: 0 is exact, NO is not at all. Implied values and
     * varargs make a method a looser fit.
     */
    int cost(Object[] args, Object[] slots) {
      int cost = method.isVarArgs() || slots.length != args.length ? 100 : 0;
      for (int i = 0; i < types.length; i++) {
        int distance = converters[i] != null && converters[i].getSourceClass().isInstance(slots[i])
            ? 1 : distance(slots[i], types[i]);
        if (distance == NO) {
          return NO;
        }
        cost += distance;
      }
      return cost;
    }

    Object invoke(Object[] args, Object[] slots) {
      InvocationContext context = new InvocationContext();
      for (int i = 0; i < types.length; i++) {
        slots[i] = converters[i] != null && converters[i].getSourceClass().isInstance(slots[i])
            ? convert(converters[i], slots[i], context) : coerce(slots[i], types[i]);
      }
      Object result;
      try {
        result = method.invoke(target, slots);
      } catch (InvocationTargetException e) {
        throw Mixin.<RuntimeException>sneakyThrow(e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      return resultConverter != null && resultConverter.getSourceClass().isInstance(result)
          ? convert(resultConverter, result, context) : result;
    }
  }

  /** The closure bound for one exposed name. */
  private static final class MixinClosure extends Closure<Object> {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<Invoker> invokers;

    MixinClosure(Mixin owner, String name, List<Invoker> invokers) {
      super(owner);
      this.name = name;
      this.invokers = invokers;
    }

    @Override
    public Object call(Object... args) {
      return doCall(args);
    }

    public Object doCall(Object... arguments) {
      Object[] args = arguments == null ? new Object[] {null} : arguments.clone();
      for (int i = 0; i < args.length; i++) {
        if (args[i] instanceof GString) {
          args[i] = args[i].toString();
        }
      }
      Invoker best = null;
      Object[] bestSlots = null;
      int bestCost = Integer.MAX_VALUE;
      for (Invoker invoker : invokers) {
        Object[] slots = invoker.lineUp(args);
        int cost = slots == null ? NO : invoker.cost(args, slots);
        if (cost != NO && cost < bestCost) {
          best = invoker;
          bestSlots = slots;
          bestCost = cost;
        }
      }
      if (best == null) {
        throw new MissingMethodException(name, Mixin.class, args);
      }
      return best.invoke(args, bestSlots);
    }
  }

  /**
   * How loosely a value fits a parameter type: 0 for an exact class match, more for each
   * superclass that still fits, more again for a numeric coercion; NO when it does not fit.
   */
  private static int distance(@Nullable Object value, Class<?> type) {
    if (value == null) {
      return type.isPrimitive() ? NO : 1;
    }
    Class<?> boxed = Primitives.wrap(type);
    if (boxed.isInstance(value)) {
      int distance = -1;
      for (Class<?> c = value.getClass(); c != null && boxed.isAssignableFrom(c);
          c = c.getSuperclass()) {
        distance++;
      }
      return Math.max(distance, 0);
    }
    return value instanceof Number && Number.class.isAssignableFrom(boxed) ? 20 : NO;
  }

  private static Object coerce(@Nullable Object value, Class<?> type) {
    Class<?> boxed = Primitives.wrap(type);
    return value == null || boxed.isInstance(value) ? value
        : DefaultTypeTransformation.castToType(value, boxed);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(AbstractValueConverter converter, Object value,
      InvocationContext context) {
    return converter.convert(value, context);
  }

  private static <T> T newInstance(Class<? extends T> type) {
    try {
      Constructor<? extends T> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot instantiate " + type.getName(), e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
