package com.cyderex.model.query;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.CharSource;
import com.cyderex.commons.base.Patterns;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.lang.ClassHelper;
import com.cyderex.model.elements.HybridModuleDefinitionElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.MasterPanelElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.query.cache.Cache;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

public abstract class AbstractExpressionsExplorer extends AbstractBaseInteractionModelExplorer<Explorer> {
 
  protected AbstractExpressionsExplorer(Explorer explorer) {
    super(explorer);
  }

  public Collection<Element> getAvailableContextParameters() {
    return cache.get(new Cache.Initializer0<Collection<Element>>() {
      public Collection<Element> init() {
        Element project = context.getProject();
        return ImmutableList.copyOf(Elements.selectElements(project, "WebModel/ContextParameter"));
      }
    });
  }
  
  public Collection<Element> getAvailableVariables(Element element) {
    Optional<Element> topPanel;
    if (HybridModuleDefinitionElements.is(element)) {
      // Hybrid module definitions take their top panel from the panel referenced by contentPage,
      // not from their ancestors.
      topPanel = explorer.getByIdOptional(element, "contentPage");
    } else {
      topPanel = MElements.getClosestTopPanel(element);
    }
    if (!topPanel.isPresent()) {
      // Returns an empty set when there is no top panel; this result is not cached.
      return ImmutableSet.of();
    }
    return cache.get(topPanel.get(), new Cache.Initializer1<Element, Collection<Element>>() {
      public Collection<Element> init(Element topPanel) {
        return ImmutableList.copyOf(Elements.elements(topPanel, "Variable"));
      }
    });
  }

  /**
   * Retrieve all the expressions that can be used as activation expressions for the argument.
   * 
   * @param element The element that uses the activation expression. It can be a {@link PanelComponent}
   * such as Action, Selector, ... a {@link Panel}, a {@link ClientProject}.
   * @return A collection {@link ConditionExpression} and {@link Variable} elements that can be 
   * used as activation expressions in
   * the argument.
   */
  public Collection<Element> getAvailableActivationExpressions(final Element element) {
    Optional<Element> topPanel;
    if (HybridModuleDefinitionElements.is(element)) {
      topPanel = explorer.getByIdOptional(element, "contentPage");
    } else {
      topPanel = MElements.getClosestTopPanel(element);
    }
    if (!topPanel.isPresent()) {
      // With no top panel, only the project-wide condition expressions are available.
      return doGetProjectActivationExpression();
    }
    return cache.get(topPanel.get(), new Cache.Initializer1<Element, Collection<Element>>() {
      @Override
      public Collection<Element> init(Element topPanel) {
	      ImmutableList.Builder<Element> result = ImmutableList.builder();
	      result.addAll(doGetProjectActivationExpression());
	      result.addAll(Elements.selectElements(topPanel, "ConditionExpression|Variable[@type='boolean']"));
	      return result.build();
      }
    });
  }
  
  private Collection<Element> doGetProjectActivationExpression() {
    return cache.get(new Cache.Initializer0<Collection<Element>>() {
      @Override
      public Collection<Element> init() {
        Element project = context.getProject();
        return ImmutableList.copyOf(Elements.selectElements(project, "WebModel/ConditionExpression"));
      }
    });
  }

  /**
   * Retrieve all the {@link Variable} elements that are related to the panel component parameter.
   *
   * @param panelComp - The panel component object that the variable are related
   * to.
   * @return A collection {@link Variable} that are related to the panel component
   * object parameter.
   */
  public Collection<Element> getComponentBasedVariables(Element panelComp) {
    List<Element> result = Lists.newArrayList();
    // Throws if the component has no top panel, because the Optional is read without a check.
    Element topPanel = MElements.getClosestTopPanel(panelComp).get();
    String panelCompId = panelComp.attributeValue("id");
    for (Element variable : Elements.elementIterable(topPanel, "Variable")) {
      if (panelCompId.equals(variable.attributeValue("componentId"))) {
        result.add(variable);
      }
    }
    return Collections.unmodifiableCollection(result);
  }

  /**
   * Retrieve all the {@link Variable} used in the activation expression argument. 
   * 
   * @param panel The panel that uses the activation expression. It can be both a {@link PanelComponent}
   * such as Action, Selector, ... or an {@link AbstractPanel}
   * @param activationExpr An activation expression. It can be either a {@link Variable} or a {@link ConditionExpression}.
   * @return A collection {@link Variable} used in the argument activation expression.
   */
	public Collection<Element> getUsedVariables(Element activationExpr, Element panel) {
	  return doGetUsedElements(activationExpr, panel).variables;
  }
  
	/**
   * Retrieve all the {@link ContextParameter} used in the activation expression argument. 
   * 
   * @param panel The panel that uses the activation expression. It can be both a {@link PanelComponent}
   * such as Action, Selector, ... or an {@link AbstractPanel}
   * @param activationExpr An activation expression. It can be either a {@link Variable} or a {@link ConditionExpression}.
   * @return A collection {@link ContextParameter} used in the argument activation expression.
   */
	public Collection<Element> getUsedContextParameters(Element activationExpr, Element panel) {
	  return doGetUsedElements(activationExpr, panel).contextParameters;
  }

	private ActivationExpressionUsedElements doGetUsedElements(Element activationExpr, Element panel) {
		MElements.checkArgument(activationExpr);
		PanelElements.checkArgument(panel);
		// Cached per pair of expression and panel, so variables and context parameters share one
		// lookup.
		return cache.get(activationExpr, panel, new Cache.Initializer2<Element, Element, ActivationExpressionUsedElements>() {
			public ActivationExpressionUsedElements init(Element activationExpr, Element panel) {
				ImmutableList.Builder<Element> variables = ImmutableList.builder();
				ImmutableList.Builder<Element> contextParameters = ImmutableList.builder();
			  Element topPanel = MElements.getClosestTopPanel(panel).get();
			  findUsedElements(activationExpr, topPanel, variables, contextParameters);
			  
				return new ActivationExpressionUsedElements(variables.build(), contextParameters.build());
			}

		  private void findUsedElements(Element activationExpr, Element topPanel,
		  			ImmutableList.Builder<Element> variables,
		        ImmutableList.Builder<Element> contextParameters) {
		  	// Local variables come from the panel's top panel; master panel variables are
		  	// added only when the top panel is not itself a master panel.
		  	Collection<Element> localVariables = getAvailableVariables(topPanel);				
				Collection<Element> masterPanels = explorer.intModel().getEffectiveMasterPanels(topPanel);
				Iterable<Element> availableVariables;
				if (masterPanels.isEmpty() || MasterPanelElements.is(topPanel)) {
	  			availableVariables = localVariables;
	  		} else {
	  			Collection<Element> masterVariables = Lists.newArrayList();
	  			for (Element masterPanel : masterPanels) {
	  				masterVariables.addAll(getAvailableVariables(masterPanel));
	  			}
	  			availableVariables = Iterables.concat(localVariables, masterVariables);
	  		}
		  	Iterable<Element> availableContextParameters = getAvailableContextParameters();
		  	Map<String, Element> elementsByName = Maps.newHashMap();
		  	// A later entry with the same key replaces an earlier one, so context parameters
		  	// replace variables of the same name.
		  	for (Element variable : availableVariables) {
		  		// Variables may not be named
		  		String name = variable.attributeValue("name");
		  		if (!Strings.isNullOrEmpty(name)) {
		  			elementsByName.put(name, variable);
		  		}
		  		// Variables for expressions are matched by name or by id
		  		elementsByName.put(variable.attributeValue("id"), variable);
		  	}
		  	for (Element ctxParam : availableContextParameters) {
		  		String name = ctxParam.attributeValue("name");
		  		if (!Strings.isNullOrEmpty(name)) {
		  			elementsByName.put(name, ctxParam);
		  			// Context parameters for expressions are matched by field name
		  			elementsByName.put(ClassHelper.toValidFieldName(name), ctxParam);
		  		}
		  	}
		  	Set<Element> usedElements = Sets.newHashSet();
				// If the map is empty don't even try to look for identifiers in the script
		    if (!elementsByName.isEmpty()) {
		    	// Look for variables and context parameters
		    	Set<String> usedIdentifiers = getUsedScriptVariables(activationExpr, elementsByName.keySet());
		    	for (String scriptVariable: usedIdentifiers) {
		    		Element element = elementsByName.get(scriptVariable);
		    		// An element found under several identifiers, such as its name and its id, is
		    		// added only once.
		    		if (element != null && usedElements.add(element)) { // Do not add duplicates
		    			if ("Variable".equals(element.getName())) {
		    				variables.add(element);
		    			} else if ("ContextParameter".equals(element.getName())) {
		    				contextParameters.add(element);
		    			}
		    		}
		    	}
		    }
		  }

			private Set<String> getUsedScriptVariables(Element activationExpr, Set<String> candidates) {
	    	// Identifiers are only searched for if there are candidate names
	    	if (candidates.isEmpty()) {
	    		return ImmutableSet.of();
	    	}
	      // A Variable used as the expression matches only by its own name, without reading any
	      // script text.
	      if ("Variable".equals(activationExpr.getName())) {
	        String expressionVariableName = activationExpr.attributeValue("name");
	        if (candidates.contains(expressionVariableName)) {
	          return ImmutableSet.of(expressionVariableName);
	        }
	        return ImmutableSet.of();
	      }
				String scriptText;
				Optional<CharSource> scriptSource = explorer.getContentFileCharSourceOptional(activationExpr, "scriptFile");
				// The script file, when present, takes precedence over the inline TextValue; a
				// read error is rethrown unchecked.
				if (scriptSource.isPresent()) {
					try {
						scriptText = scriptSource.get().read();
	        } catch (IOException e) {
		        throw new RuntimeException("Error reading contents of activation expression script file", e);
	        }
				} else {
					scriptText = activationExpr.valueOf("TextValue");
				}
				if (Strings.isNullOrEmpty(scriptText)) {
					return ImmutableSet.of();
				}
				Set<String> result = Sets.newHashSet();
				if (candidates.isEmpty()) {
					return result;
				}
				// Only whole separate words equal to a candidate count, so names that appear
				// inside longer identifiers are not reported.
				Pattern identifierPattern = Patterns.matchingSeparateWords(candidates);
				Matcher m = identifierPattern.matcher(scriptText);
				while (m.find()) {
					result.add(m.group());
				}
				return result;
			}
		});
	}

	private static class ActivationExpressionUsedElements {
		final List<Element> variables;
		final List<Element> contextParameters;

		private ActivationExpressionUsedElements(List<Element> variables, List<Element> contextParameters) {
			// Copied into immutable lists so that cached results cannot be changed by callers.
			this.variables = ImmutableList.copyOf(variables);
			this.contextParameters = ImmutableList.copyOf(contextParameters);
		}
	}
}
