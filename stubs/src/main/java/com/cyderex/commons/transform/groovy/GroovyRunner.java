/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call. It hands on to Groovy and its
 * SimpleTemplateEngine.
 */
package com.cyderex.commons.transform.groovy;

import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.groovy.runtime.InvokerHelper;

import com.cyderex.commons.transform.TransformException;
import com.google.common.base.Optional;
import com.google.common.io.Resources;

import groovy.lang.Binding;
import groovy.lang.MissingPropertyException;
import groovy.text.SimpleTemplateEngine;
import groovy.text.Template;

/**
 * Runs Groovy scripts and templates over a shared binding.
 *
 * <p>Each evaluation sees its own variables over the shared binding: its variables hide the
 * shared ones, and its assignments stay with it. Only the two-argument
 * {@link #evaluateTemplate(URL, Charset)}, meant for helper templates, writes its top-level
 * assignments through to the shared binding. The tag provider and the second binding are
 * accepted, but {@link IGroovyTagProvider} has no members to hand on and the project always
 * passes the second binding absent.
 */
public class GroovyRunner {

  private static final Object ABSENT = new Object();

  private final Binding binding;
  private final GroovyRegistry registry;
  private final GroovyClassLoader2 classLoader;

  public GroovyRunner(Binding binding, Optional<IGroovyTagProvider> tagProvider,
      Optional<Binding> secondBinding, GroovyRegistry registry, GroovyClassLoader2 classLoader) {
    this.binding = binding;
    this.registry = registry;
    this.classLoader = classLoader;
  }

  /** Runs the script and returns the value of its last statement. */
  public Object evaluateScript(String scriptText, Map<String, ?> variables)
      throws TransformException {
    try {
      Object key = Arrays.asList("script", classLoader, scriptText);
      Class<?> scriptClass = (Class<?>) registry.get(key);
      if (scriptClass == null) {
        scriptClass = classLoader.parseClass(scriptText);
        registry.put(key, scriptClass);
      }
      return InvokerHelper.createScript(scriptClass, new Binding(new Scope(variables, false)))
          .run();
    } catch (Exception | AssertionError e) {
      throw new TransformException("Error evaluating script: " + e.getMessage(), e);
    }
  }

  /** Renders a helper template; its top-level assignments go to the shared binding. */
  public Result evaluateTemplate(URL templateURL, Charset charset) throws TransformException {
    return render(templateURL, charset, Collections.<String, Object>emptyMap(), true,
        Collections.<String>emptySet());
  }

  /** Renders the template, capturing the named variables as they are after the run. */
  public Result evaluateTemplate(URL templateURL, Charset charset, Map<String, ?> variables,
      Set<String> outputVariables) throws TransformException {
    return render(templateURL, charset, variables, false, outputVariables);
  }

  private Result render(URL url, Charset charset, Map<String, ?> variables, boolean shared,
      Set<String> outputVariables) throws TransformException {
    try {
      String text = Resources.toString(url, charset);
      Object key = Arrays.asList("template", classLoader, text);
      Template template = (Template) registry.get(key);
      if (template == null) {
        template = new SimpleTemplateEngine(classLoader).createTemplate(text);
        registry.put(key, template);
      }
      Scope scope = new Scope(variables, shared);
      // The engine's writer, "out", stays with this evaluation.
      scope.local.put("out", null);
      StringWriter writer = new StringWriter();
      template.make(scope).writeTo(writer);
      Map<String, Object> outputs = new LinkedHashMap<String, Object>();
      for (String name : outputVariables) {
        outputs.put(name, scope.get(name));
      }
      return new Result(writer.toString(), Collections.unmodifiableMap(outputs));
    } catch (Exception | AssertionError e) {
      throw new TransformException("Error evaluating template " + url + ": " + e.getMessage(), e);
    }
  }

  /** The value of a shared variable, or ABSENT. */
  private Object lookUp(String name) {
    try {
      return binding.getVariable(name);
    } catch (MissingPropertyException e) {
      return ABSENT;
    }
  }

  /**
   * The variables of one evaluation: its own over the shared ones. Groovy wraps it in a plain
   * Binding, which reads and writes through get, containsKey and put.
   */
  private final class Scope extends AbstractMap<String, Object> {

    final Map<String, Object> local;
    private final boolean writeThrough;

    Scope(Map<String, ?> variables, boolean writeThrough) {
      this.local = new HashMap<String, Object>(variables);
      this.writeThrough = writeThrough;
    }

    @Override
    public boolean containsKey(Object name) {
      return local.containsKey(name) || name instanceof String && lookUp((String) name) != ABSENT;
    }

    @Override
    public Object get(Object name) {
      if (local.containsKey(name) || !(name instanceof String)) {
        return local.get(name);
      }
      Object value = lookUp((String) name);
      return value == ABSENT ? null : value;
    }

    @Override
    public Object put(String name, Object value) {
      if (writeThrough && !local.containsKey(name)) {
        binding.setVariable(name, value);
        return null;
      }
      return local.put(name, value);
    }

    /** A snapshot of the shared variables overlaid with the local ones. */
    @Override
    @SuppressWarnings("unchecked")
    public Set<Entry<String, Object>> entrySet() {
      Map<String, Object> all = new LinkedHashMap<String, Object>();
      all.putAll(binding.getVariables());
      all.putAll(local);
      return Collections.unmodifiableMap(all).entrySet();
    }
  }

  /** The rendered text of a template and the output variables read back after the run. */
  public static final class Result {

    private final String text;
    private final Map<String, Object> outputVariables;

    private Result(String text, Map<String, Object> outputVariables) {
      this.text = text;
      this.outputVariables = outputVariables;
    }

    public String getText() {
      return text;
    }

    /** The requested output variables by name; null for one that was not set. */
    public Map<String, Object> getOutputVariables() {
      return outputVariables;
    }
  }
}
