package com.cyderex.model.query;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.FlowType;
import com.cyderex.model.InaccessiblePolicy;
import com.cyderex.model.TargetSessionParameter;
import com.cyderex.model.elements.ActionDefinitionElements;
import com.cyderex.model.elements.ActionElements;
import com.cyderex.model.elements.ContextParameterElements;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.FloatingEventElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.GenericFieldElements;
import com.cyderex.model.elements.IFComponentElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.NavigationFlowElements;
import com.cyderex.model.elements.OperationElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.PortDefinitionElements;
import com.cyderex.model.elements.ValidationRuleElements;
import com.cyderex.model.elements.ViewComponentElements;
import com.cyderex.model.elements.WRChainCollectorElements;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.internal.ResultFunctions;
import com.cyderex.model.query.mixin.IterableToCollection;
import com.cyderex.model.query.mixin.OptionalToNullable;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public abstract class AbstractInteractionModelExplorer<X extends Explorer> extends
		AbstractBaseInteractionModelExplorer<X> {
	private final LocalesExplorer localesExplorer;
	private final ExpressionsExplorer expressionsExplorer;
	private final ValidationExplorer validationExplorer;
	private final ChainsExplorer chainsExplorer;
	private final EnsemblesExplorer ensemblesExplorer;

	protected AbstractInteractionModelExplorer(X explorer) {
		super(explorer);
		this.localesExplorer = new LocalesExplorer(explorer);
		this.expressionsExplorer = new ExpressionsExplorer(explorer);
		this.validationExplorer = new ValidationExplorer(explorer);
		this.chainsExplorer = new ChainsExplorer(explorer);
		this.ensemblesExplorer = new EnsemblesExplorer(explorer);
	}

	/**
	 * Returns an explorer to query information about locales in the project
	 * behind this {@code Explorer}.
	 */
	public LocalesExplorer locales() {
		return localesExplorer;
	}

	/**
	 * Returns an explorer to query for panel propagations in the project behind
	 * this {@code Explorer}.
	 */
	public abstract AbstractPanelPropagationExplorer<?> panelPropagation();

	/**
	 * Returns an explorer to query for expressions in the project behind this
	 * {@code Explorer}.
	 */
	public ExpressionsExplorer expressions() {
		return expressionsExplorer;
	}

	/**
	 * Returns an explorer to query for conditional expressions in the project
	 * behind this {@code Explorer}.
	 */
	public ConditionalExpressionsExplorer conditionalExpressions() {
		return expressionsExplorer.conditionalExpressions();
	}

	/**
	 * Returns an explorer to query information relating to validation in the
	 * project behind this {@code Explorer}.
	 */
	public ValidationExplorer validation() {
		return validationExplorer;
	}

	/**
	 * Returns an explorer to query for chains in the project behind this
	 * {@code Explorer}.
	 */
	public ChainsExplorer chains() {
		return chainsExplorer;
	}

	/**
	 * Returns an explorer to query for ensembles in the project behind this
	 * {@code Explorer}.
	 */
	public EnsemblesExplorer ensembles() {
		return ensemblesExplorer;
	}

	/**
	 * Returns all the action definitions in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllActionDefinitions() {
		return context.getIndex().getAllActionDefinitions();
	}

	/**
	 * Returns all the actions in the project behind this {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllActions() {
		return context.getIndex().getAllActions();
	}

	/**
	 * Returns all the floating events in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllFloatingEvents() {
		return context.getIndex().getAllFloatingEvents();
	}

	/**
	 * Returns all the flows in the project behind this {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllFlows() {
		return context.getIndex().getAllFlows();
	}

	/**
	 * Returns all the modules in the project behind this {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllModules() {
		return context.getIndex().getAllModules();
	}

	/**
	 * Returns all the operations in the project behind this {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllOperations() {
		return context.getIndex().getAllOperations();
	}

	/**
	 * Returns all the port definitions in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllPortDefinitions() {
		return context.getIndex().getAllPortDefinitions();
	}

	/**
	 * Returns all the top-level primary panels in the project behind this
	 * {@code Explorer}.
	 */
	public Collection<Element> getAllTopPrimaryPanels() {
		return context.getIndex().getAllTopPrimaryPanels();
	}

	/**
	 * Returns all the validation rules in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllValidationRules() {
		return context.getIndex().getAllValidationRules();
	}

	/**
	 * Returns all the view components in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod(documented = true)
	public Collection<Element> getAllViewComponents() {
		return context.getIndex().getAllViewComponents();
	}

	/**
	 * Returns all the wr-chain collectors in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod
	public Collection<Element> getAllWRChainCollectors() {
		return context.getIndex().getAllWRChainCollectors();
	}

	/**
	 * Returns all the wr-page collectors in the project behind this
	 * {@code Explorer}.
	 */
	@MixinMethod
	public Collection<Element> getAllWRPageCollectors() {
		return context.getIndex().getAllWRPageCollectors();
	}

	/**
	 * Returns all the flows entering a given interaction model element.
	 */
	@MixinMethod(documented = true)
	@MixinConverter(IterableToCollection.class)
	public Iterable<Element> getEnteringFlows(Element element, FlowType... types) {
		return doGetEnteringFlows(element, types);
	}

	/**
	 * Returns the set of elements having an incoming teleport towards the
	 * provided flow target.
	 */
	public Iterable<Element> getIncomingTeleportSources(Element element) {
		return doGetIncomingTeleportSources(element);
	}

	/**
	 * Returns all the flows exiting a given interaction model element.
	 */
	@MixinMethod(documented = true)
	@MixinConverter(IterableToCollection.class)
	public Iterable<Element> getExitingFlows(Element element, FlowType... types) {
		return doGetExitingFlows(element, types);
	}

	/**
	 * Returns the set of elements having an outgoing teleport coming from the
	 * provided flow source.
	 */
	public Iterable<Element> getOutgoingTeleportTargets(Element element) {
		return doGetOutgoingTeleportTargets(element);
	}

	/**
	 * Tells whether the element has an outgoing implicit flow.
	 */
	public boolean hasOutgoingImplicitFlow(Element element) {
		return doHasOutgoingImplicitFlow(element);
	}

	/**
	 * Tells whether the element has an exiting implicit flow.
	 */
	public boolean hasExitingImplicitFlow(Element element) {
		return doHasExitingImplicitFlow(element);
	}

	/**
	 * Tells whether this element supports input parameters.
	 */
	public boolean supportsInputParameters(Element element) {
		return doGetDetailer(element).areInputsSupported();
	}

	/**
	 * Returns the list of input parameters of the given element, independently
	 * from any incoming flow and its parameter bindings.
	 * 
	 * @param element any element for which
	 *                {@link #supportsInputParameters(Element)}
	 * @return the list of parameters without any binding consideration
	 */
	@MixinMethod
	public List<Element> getInputParameters(Element element) {
		Preconditions.checkNotNull(element);
		return doGetInputParameters(element, null);
	}

	/**
	 * Returns the list of input parameters of the given element, respecting the
	 * given incoming flow and its parameter bindings.
	 * 
	 * @param element     any element for which
	 *                    {@link #supportsInputParameters(Element)}
	 * @param bindingFlow an incoming flow element of the given element
	 * @return the list of parameters with any binding consideration
	 */
	public List<Element> getInputParameters(Element element, Element bindingFlow) {
		Preconditions.checkNotNull(element);
		Preconditions.checkNotNull(bindingFlow);
		return doGetInputParameters(element, bindingFlow);
	}

	private List<Element> doGetInputParameters(Element element, @Nullable Element bindingFlow) {
		assert element != null;
		if (bindingFlow == null) {
			// Only the unbound parameter list is cached, keyed by element alone; a bound result
			// depends on the flow too, so caching it under the element key would return one flow's
			// bindings for every other flow.
			return cache.get(element, new Cache.Initializer1<Element, List<Element>>() {

				@Override
				public List<Element> init(Element element) {
					return doGetDetailer(element).getInputs(Optional.<Element>absent());
				}
			});
		}
		// Checked exceptions from the detailer are rethrown unchecked so this method keeps a plain
		// signature; runtime exceptions pass through as they are.
		try {
			return doGetDetailer(element).getInputs(Optional.of(bindingFlow));
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Returns the target session parameter used to supply the given input
	 * parameter.
	 * 
	 * @param element       any element for which
	 *                      {@link #supportsInputParameters(Element)}
	 * @param parameterName a parameter name as provided by
	 *                      {@link #getInputParameters(Element)}
	 */
	public Optional<TargetSessionParameter> getInputTargetSessionParameter(Element element,
			String parameterName) {
		return doGetDetailer(element).getInputTargetSessionParameter(parameterName);
	}

	/**
	 * Returns the components in a given panel that have an input parameter with
	 * the given name.
	 * 
	 * @param panel         panel to inspect
	 * @param parameterName a parameter name as provided by
	 *                      {@link #getInputParameters(Element)}
	 * @return any panel component supporting input parameters that includes that
	 *         parameter
	 */
	public Collection<Element> getInputParameterPanelComponents(Element panel, String parameterName) {
		PanelElements.checkArgument(panel);
		Preconditions.checkNotNull(parameterName);
		// The index of parameter names to components is built once per panel and then reused for
		// every parameter name looked up on that panel.
		SetMultimap<String, Element> mmap = cache.get(panel,
				new Cache.Initializer1<Element, SetMultimap<String, Element>>() {
					@Override
					public SetMultimap<String, Element> init(Element panel) {
						ImmutableSetMultimap.Builder<String, Element> result = ImmutableSetMultimap.builder();
						for (Element panelComp : getPanelComponents(panel)) {
							if (!supportsInputParameters(panelComp)) {
								continue;
							}
							for (Element paramEl : getInputParameters(panelComp)) {
								// Because this is a set multimap, a component listed under the
								// same name twice is recorded only once for that name.
								result.put(paramEl.attributeValue("name"), panelComp);
							}
						}
						return result.build();
					}
				});
		// An unknown parameter name yields an empty collection, not null.
		return mmap.get(parameterName);
	}

	/**
	 * Tells whether this element supports output parameters.
	 */
	public boolean supportsOutputParameters(Element element) {
		return doGetDetailer(element).areOutputsSupported();
	}

	/**
	 * Returns the list of output parameters of the given element, independently
	 * from any outgoing flow and its parameter bindings.
	 * 
	 * @param element any element for which
	 *                {@link #supportsOutputParameters(Element)}
	 * @return the list of provided parameters, ignoring any bindings
	 */
	@MixinMethod(documented = true)
	public List<Element> getOutputParameters(Element element) {
		Preconditions.checkNotNull(element);
		return doGetOutputParameters(element, null);
	}

	/**
	 * Returns the list of output parameters of the given element, respecting the
	 * given outgoing flow and its parameter bindings.
	 * 
	 * @param element     any element for which
	 *                    {@link #supportsOutputParameters(Element)}
	 * @param bindingFlow an outgoing flow of the given element
	 * @return the list of provided parameters, keeping into account the parameter
	 *         bindings defined on the flow
	 */
	public List<Element> getOutputParameters(Element element, Element bindingFlow) {
		Preconditions.checkNotNull(element);
		Preconditions.checkNotNull(bindingFlow);
		return doGetOutputParameters(element, bindingFlow);
	}

	private List<Element> doGetOutputParameters(Element element, Element bindingFlow) {
		assert element != null;
		if (bindingFlow == null) {
			// As with inputs, only the unbound output list is cached, because the cache key is the
			// element alone and a bound list also depends on the flow.
			return cache.get(element, new Cache.Initializer1<Element, List<Element>>() {

				@Override
				public List<Element> init(Element element) {
					return doGetDetailer(element).getOutputs(Optional.<Element>absent());
				}
			});
		}
		try {
			return doGetDetailer(element).getOutputs(Optional.of(bindingFlow));
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Returns the source session parameter used to provide the given output
	 * parameter when available.
	 * 
	 * @param element       any element for which
	 *                      {@link #supportsOutputParameters(Element)}
	 * @param parameterName a parameter name as provided by
	 *                      {@link #getOutputParameters(Element)}
	 * @return any source session parameter defined for the output
	 */
	public Optional<String> getOutputSourceSessionParameter(Element element, String parameterName) {
		return doGetDetailer(element).getOutputSourceSessionParameter(parameterName);
	}

	/**
	 * Returns the list of session parameters modified by the given element.
	 * 
	 * @param element an element
	 * @return a list of session parameter names
	 */
	public List<String> getAffectedSessionParameters(Element element) {
		return doGetDetailer(element).getAffectedSessionParameters();
	}

	/**
	 * Returns the list of properties of a form-based view component that are
	 * actually used through its form.
	 * 
	 * @param viewComp a view component
	 * @return a list of properties to use
	 */
	public List<String> getFormProperties(Element viewComp) {
		if (!isFormBased(viewComp)) {
			return ImmutableList.of();
		}
		return cache.get(viewComp, new Cache.Initializer1<Element, List<String>>() {

			@Override
			public List<String> init(Element viewComp) throws DocumentException, TransformException {
				File dir = explorer.viewComponentTypes()
						.getDirectory(ViewComponentElements.getType(viewComp));
				File formTemplateFile = new File(dir, "Logic/Form.template");
				File formBeanTemplateFile = new File(dir, "Logic/FormBean.template");
				// A component type with neither template contributes no form properties, and that
				// empty result is cached as well.
				if (!formTemplateFile.exists() && !formBeanTemplateFile.exists()) {
					return ImmutableList.of();
				}
				ImmutableList.Builder<String> result = ImmutableList.builder();
				Map<String, ?> vars = ImmutableMap.of("component", viewComp);
				// When both templates exist, Form.template wins and FormBean.template is ignored.
				if (formTemplateFile.exists()) {
					// If it has a Form.template, the Form format must be used
					Document formDescr = explorer.parseXMLString(
							explorer.evaluateTemplate(formTemplateFile, vars).getText());
					collectFormProperties(result, formDescr);
				} else {
					// Otherwise there is a FormBean.template, so the FormBean format must be used
					Document formBeanDescr = explorer.parseXMLString(
							explorer.evaluateTemplate(formBeanTemplateFile, vars).getText());
					collectFormBeanProperties(result, formBeanDescr);
				}
				return result.build();
			}

			/**
			 * Collects the properties of a Form descriptor.
			 */
			private void collectFormProperties(ImmutableList.Builder<String> properties, Document formDescr) {
				for (Element property : Elements.selectElements(formDescr, "/Form/Property")) {
					String name = property.attributeValue("name");
					String fieldId = property.attributeValue("fieldId");
					// Properties without a fieldId are skipped, and so are fields whose
					// "modifiable" attribute is anything but exactly "true".
					if (fieldId != null) {
						Element field = explorer.getById(fieldId);
						if (GenericFieldElements.is(field)) {
							// Only modifiable fields are used in the form
							if ("true".equals(field.attributeValue("modifiable"))) {
								properties.add(name);
							}
						}
					}
				}
			}

			/**
			 * Collects the properties of a FormBean descriptor.
			 */
			private void collectFormBeanProperties(ImmutableList.Builder<String> properties, Document formBeanDescr) {
				for (Element property : Elements.selectElements(formBeanDescr, "/FormBean/Property")) {
					String name = property.attributeValue("name");
					Element refElement = null;
					// name of Property element is actually the ID of an element,
					// but this ID may not be valid
					try {
						// An invalid ID makes getById throw IllegalArgumentException; it is caught
						// so that one bad property skips only itself instead of aborting the whole
						// collection.
						refElement = explorer.getById(name);
					} catch (IllegalArgumentException iae) {
						/* do nothing. null has been set as 'refElement' */}
					if (refElement != null && GenericFieldElements.is(refElement)) {
						// Only modifiable fields are used in the form
						if ("true".equals(refElement.attributeValue("modifiable"))) {
							properties.add(name);
						}
					}
				}
			}
		});
	}

	/**
	 * Retrieves the keys of generic bundles.
	 */
	public Set<String> getGenericBundleKeys() {
		return ImmutableSet.of();
	}

	/**
	 * Retrieves the keys of validation bundles.
	 */
	public Set<String> getValidationBundleKeys() {
		return ImmutableSet.of();
	}

	/**
	 * Retrieves the keys of notifications bundles.
	 */
	public Set<String> getNotificationsBundleKeys() {
		return ImmutableSet.of();
	}

	/**
	 * Retrieves the map of keys/values for the bundle associated with an element.
	 */
	public Map<String, String> getBundle(Element element) {
		return doGetDetailer(element).getBundle();
	}

	/**
	 * Returns the parameter binding information of a flow: its explicit parameter
	 * bindings if any, otherwise its automatic ones.
	 */
	@MixinMethod
	public Collection<ParameterBindingInfo> getParameterBindingInfos(Element flow) {
		FlowElements.checkArgument(flow);
		List<ParameterBindingInfo> bindingInfos = Lists.newArrayList();
		List<Element> bindings = flow.elements("ParameterBinding");
		// Explicit ParameterBinding children take precedence: if any exist, automatic bindings are
		// not computed at all, even when automatic coupling is on.
		if (!bindings.isEmpty()) {
			for (Element binding : bindings) {
				bindingInfos.add(ParameterBindingInfo.newFromParameterBinding(binding, explorer));
			}
			return bindingInfos;
		}
		for (Map<String, String> autoParam : getAutomaticParameterBindings(flow)) {
			bindingInfos.add(ParameterBindingInfo.newFromAutoParameterBinding(flow, autoParam, explorer));
		}
		return bindingInfos;
	}

	/**
	 * Returns the parameter bindings computed automatically for a flow with
	 * automatic coupling, matching output and input parameters by type.
	 */
	@MixinMethod
	public List<Map<String, String>> getAutomaticParameterBindings(Element flow) {
		FlowElements.checkArgument(flow);
		return cache.get(flow, new Cache.Initializer1<Element, List<Map<String, String>>>() {

			@Override
			public List<Map<String, String>> init(Element flow) {
				// Only the exact value "true" enables coupling; a missing or other value caches an
				// empty list for this flow.
				if (!"true".equals(flow.attributeValue("automaticCoupling"))) {
					return ImmutableList.of();
				}
				ImmutableList.Builder<Map<String, String>> result = ImmutableList.builder();
				findAutomaticParameterBindings(flow, result);
				return result.build();
			}

			private void findAutomaticParameterBindings(Element flow,
					ImmutableList.Builder<Map<String, String>> bindings) {
				Element source = FlowElements.getSource(flow);
				Element target = FlowElements.getTarget(flow);
				// When the source does not support outputs or the target does not support inputs,
				// no bindings are produced at all.
				if (supportsOutputParameters(source) && supportsInputParameters(target)) {
					List<Element> outputParams = getOutputParameters(source);
					if (outputParams.isEmpty()) {
						return;
					}
					List<Element> inputParams = getInputParameters(target);
					// Inputs are visited in declaration order and each is bound to at most one
					// output, but several inputs may bind to the same output.
					for (Element inputParam : inputParams) {
						String inputType = inputParam.attributeValue("type");
						// Inputs without a type never bind; an output without a type is compared
						// as "", which cannot match a non-empty input type piece.
						if (Strings.isNullOrEmpty(inputType)) {
							continue;
						}
						// bind each input to the first output of a matching type
						for (Element outputParam : outputParams) {
							String outputType = outputParam.attributeValue("type", "");
							if (isParameterBindingMatchingType(inputType, outputType)) {
								String inputName = inputParam.attributeValue("name");
								// Labels fall back to the parameter names when no "label"
								// attribute is present.
								String inputLabel = inputParam.attributeValue("label", inputName);
								String outputName = outputParam.attributeValue("name");
								String outputLabel = outputParam.attributeValue("label", outputName);
								// A type match with a missing name does not break the loop, so the
								// next matching output is still tried for this input.
								if (!Strings.isNullOrEmpty(inputName) && !Strings.isNullOrEmpty(outputName)) {
									// ImmutableMap.of rejects null values, so a label that is
									// still null at this point would throw; the name check above
									// keeps the fallback labels non-null.
									Map<String, String> binding = ImmutableMap.of("source", outputName, "target",
											inputName, "inputLabel", inputLabel, "outputLabel", outputLabel);
									bindings.add(binding);
									break;
								}
							}
						}
					}
					return;
				}
			}

			/**
			 * Tells whether two '|'-separated type lists share at least one type.
			 */
			private boolean isParameterBindingMatchingType(String type1, String type2) {
				// Type lists split on '|', so "A|B" and "B|C" match through "B"; empty pieces are
				// kept, so "A|" and "|C" also match through "".
				Splitter splitter = Splitter.on('|');
				String[] types1 = Iterables.toArray(splitter.split(type1), String.class);
				Set<String> set1 = Sets.newHashSetWithExpectedSize(types1.length);
				for (String type : types1) {
					set1.add(type);
				}
				String[] types2 = Iterables.toArray(splitter.split(type2), String.class);
				for (String type : types2) {
					if (set1.contains(type)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Tells whether the element can be an entrance.
	 */
	public boolean supportsEntrance(Element element) {
		return MElements.isPossibleEntrance(element);
	}

	/**
	 * Tells whether the element is an entrance.
	 */
	public boolean isEntrance(Element element) {
		// This throws for elements that can never be entrances; for the rest this base class
		// always answers false.
		Preconditions.checkArgument(supportsEntrance(element), "Cannot be an entrance element - %s", element);
		return false;
	}

	public abstract Optional<Element> getEffectiveLocalizedElement(Element ensemble);

	/**
	 * Returns the closest security-relevant element, starting from the provided
	 * element until some element tagged as secure is found.
	 */
	@MixinMethod(documented = true)
	@MixinConverter(OptionalToNullable.class)
	public Optional<Element> getEffectiveSecureElement(Element element) {
		MElements.checkArgument(element);
		// The walk goes from the element through its ancestors, so the nearest element marked
		// secure wins; a detached element with no secure ancestor yields absent.
		if ("true".equals(element.attributeValue("secure"))) {
			return Optional.of(element);
		}
		Element parent = element.getParent();
		if (parent != null) {
			return getEffectiveSecureElement(parent);
		}
		return Optional.absent();
	}

	/**
	 * Returns the closest security-relevant element, starting from the provided
	 * element until some element tagged as protected or referencing an element
	 * through protectedMiuId is found.
	 */
	@MixinMethod(documented = true)
	@MixinConverter(OptionalToNullable.class)
	public Optional<Element> getEffectiveProtectedElement(Element element) {
		MElements.checkArgument(element);
		if ("true".equals(element.attributeValue("protected"))) {
			return Optional.of(element);
		}
		// The element's own "protected" flag is checked before its protectedMiuId reference, and
		// the referenced element is returned as is, without walking further from it.
		Optional<Element> protectedMiu = explorer.getByIdOptional(element, "protectedMiuId");
		if (protectedMiu.isPresent()) {
			return protectedMiu;
		}
		Element parent = element.getParent();
		if (parent != null) {
			return getEffectiveProtectedElement(parent);
		}
		return Optional.absent();
	}

	/**
	 * Returns the effective master panels of an ensemble.
	 * 
	 * @param ensemble an ensemble
	 * @return the master panels
	 */
	public abstract Collection<Element> getEffectiveMasterPanels(Element ensemble);

	/**
	 * Runs the "AutoExpand" script of the IF component definition on the given
	 * component.
	 */
	@MixinMethod
	public void expandComponent(Element ifComp) {
		// The empty string is a non-null default, so an IF component type without an AutoExpand
		// script is silently skipped instead of failing.
		doRunDefinitionScript(ifComp, "AutoExpand", ResultFunctions.VOID, "");
	}

	private <T> T doRunDefinitionScript(Element ifComp, String scriptTagName, Function<Object, T> resultProcessor,
			@Nullable T defaultResult) {
		IFComponentElements.checkArgument(ifComp);
		String ifComponentType = IFComponentElements.getType(ifComp);
		Element scriptElem = explorer.ifComponentTypes().getDefinition(ifComponentType).element(scriptTagName);
		// A definition without the tag, or with the tag missing, counts as absent; then the
		// default result is returned, or an exception is thrown when the default is null.
		String scriptText = scriptElem != null ? scriptElem.getText() : null;
		if (scriptText == null) {
			if (defaultResult != null) {
				return defaultResult;
			}
			throw new RuntimeException(String.format("Missing required %s on %s definition", scriptTagName,
					ifComponentType));
		}
		Map<String, ?> vars = ImmutableMap.of("component", ifComp);
		try {
			return doInvokeDefinitionScript(scriptText, vars, resultProcessor);
		} catch (Exception e) {
			throw new RuntimeException(String.format("Error running %s %s script - %s", ifComponentType,
					scriptTagName, ifComp), e);
		}
	}

	private <T> T doInvokeDefinitionScript(String scriptText, Map<String, ?> vars,
			Function<Object, T> resultProcessor) {
		Object result;
		try {
			// Script failures and result-processing failures are wrapped separately, so the
			// message says which stage failed; the caller adds the component type and tag.
			result = explorer.evaluateScript(scriptText, vars);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
		try {
			return resultProcessor.apply(result);
		} catch (Exception e) {
			throw new RuntimeException(String.format("Error processing result: %s", result), e);
		}
	}

	/**
	 * Returns the closest access-aware element, starting from the provided element
	 * and following protectedMiuId references and parents.
	 */
	@MixinMethod(documented = true)
	@MixinConverter(OptionalToNullable.class)
	public Optional<Element> getClosestAccessAwareElement(Element element) {
		// Unlike the protected lookup, a protectedMiuId reference is followed recursively, so an
		// element found through a reference must itself be access aware. A cycle of references
		// would recurse without end.
		if (isAccessAware(element)) {
			return Optional.of(element);
		}
		Optional<Element> protectedMiu = explorer.getByIdOptional(element, "protectedMiuId");
		if (protectedMiu.isPresent()) {
			return getClosestAccessAwareElement(protectedMiu.get());
		}
		Element parent = element.getParent();
		if (parent != null) {
			return getClosestAccessAwareElement(parent);
		}
		return Optional.absent();
	}

	/**
	 * Returns the set of panel sub-components.
	 * 
	 * @param panel any panel type
	 * @return the expansion of the given panel
	 */
	@MixinMethod
	public Collection<Element> getPanelComponents(Element panel) {
		return doGetPanelComponents(panel);
	}

	/**
	 * Returns the set of view components available in a panel and its
	 * sub-structure.
	 * 
	 * @param panel a panel
	 * @return the set of view components in the panel and its sub-panels
	 */
	public Collection<Element> getViewComponents(Element panel) {
		return cache.get(panel, new Cache.Initializer1<Element, Collection<Element>>() {
			@Override
			public Collection<Element> init(Element panel) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				Element viewComponentsBag = Elements.selectSingleElement(panel, "ViewComponents");
				if (viewComponentsBag != null) {
					result.addAll(viewComponentsBag.elements());
				}
				// Sub-panels are visited after the panel's own ViewComponents, and their results
				// come from the same cache, so a shared sub-panel is computed only once.
				for (Element subPanel : doGetSubPanels(panel)) {
					result.addAll(getViewComponents(subPanel));
				}
				return result.build();
			}
		});
	}

	/**
	 * Returns the set of form-based view components available in a panel and its
	 * sub-structure.
	 * 
	 * @param panel a panel
	 * @return the set of form-based view components in the panel and its
	 *         sub-panels
	 */
	public Collection<Element> getFormBasedViewComponents(Element panel) {
		return cache.get(panel, new Cache.Initializer1<Element, Collection<Element>>() {
			@Override
			public Collection<Element> init(Element panel) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				for (Element viewComp : getViewComponents(panel)) {
					if (isFormBased(viewComp)) {
						result.add(viewComp);
					}
				}
				return result.build();
			}
		});
	}

	/**
	 * Returns the set of panels nested in a given panel, to be contrasted with the
	 * components returned by {@link #getPanelComponents(Element)}.
	 */
	public Collection<Element> getSubPanels(Element topPanel) {
		return doGetSubPanels(topPanel);
	}

	/**
	 * Returns all the flows located in a top-level panel.
	 */
	@MixinMethod
	public Collection<Element> getFlowsByTopPanel(Element topPanel) {
		// Both checks must pass; a nested panel is rejected even though it is a panel.
		Preconditions.checkArgument(PanelElements.is(topPanel) && PanelElements.isTop(topPanel),
				"Not a top-level panel", topPanel);
		return context.getIndex().getPanelFlows(topPanel);
	}

	/**
	 * Returns all the navigation flows located in a top-level panel.
	 */
	@MixinMethod
	public Collection<Element> getNavigationFlowsByTopPanel(Element topPanel) {
		Preconditions.checkArgument(PanelElements.is(topPanel) && PanelElements.isTop(topPanel),
				"Not a top-level panel", topPanel);
		return context.getIndex().getPanelNavigationFlows(topPanel);
	}

	/**
	 * Returns the default success and error port definitions of an action
	 * definition.
	 */
	public Collection<Element> getDefaultActionPortDefinitions(Element actionDef) {
		ActionDefinitionElements.checkArgument(actionDef);
		return cache.get(actionDef, new Cache.Initializer1<Element, Set<Element>>() {
			@Override
			public Set<Element> init(Element actionDef) {
				Element successPortDef = getDefaultSuccessPortDefinition(actionDef);
				Element errorPortDef = getDefaultErrorPortDefinition(actionDef);
				// ImmutableSet.of rejects null, so both default port definitions must resolve; if
				// they are the same element the set holds just one entry.
				return ImmutableSet.of(successPortDef, errorPortDef);
			}
		});
	}

	/**
	 * Returns the default success port definition of an action definition.
	 */
	public Element getDefaultSuccessPortDefinition(Element actionDef) {
		ActionDefinitionElements.checkArgument(actionDef);
		return explorer.getById(actionDef, "defaultSuccessPortDefinition");
	}

	/**
	 * Returns the default error port definition of an action definition.
	 */
	public Element getDefaultErrorPortDefinition(Element actionDef) {
		ActionDefinitionElements.checkArgument(actionDef);
		return explorer.getById(actionDef, "defaultErrorPortDefinition");
	}

	/**
	 * Returns {@code true} if this key-domain context parameter is implied.
	 * 
	 * @param ctxParam key-domain context parameter
	 * @return a value indicating whether the context parameter is implied
	 */
	public boolean isImpliedKeyDomainContextParameter(Element ctxParam) {
		ContextParameterElements.checkArgument(ctxParam);
		return false;
	}

	/**
	 * Returns {@code true} if the element is of type floating event.
	 */
	@MixinMethod(documented = true)
	public boolean isFloatingEvent(Element element) {
		return FloatingEventElements.is(element);
	}

	/**
	 * Returns {@code true} if the element is an operation.
	 */
	@MixinMethod(documented = true)
	public boolean isOperation(Element element) {
		return OperationElements.is(element);
	}

	/**
	 * Returns {@code true} if the element is a view-component.
	 */
	@MixinMethod(documented = true)
	public boolean isViewComponent(Element element) {
		return ViewComponentElements.is(element);
	}

	/**
	 * Returns the type of the given IF component or validation rule.
	 */
	@MixinMethod
	public String getComponentType(Element comp) {
		if (IFComponentElements.is(comp)) {
			return IFComponentElements.getType(comp);
		}
		if (ValidationRuleElements.is(comp)) {
			return ValidationRuleElements.getType(comp);
		}
		// Only IF components and validation rules have a type here; any other element is rejected.
		throw new IllegalArgumentException(String.format("Not a component - %s", comp));
	}

	/**
	 * Tells whether the element is potentially access aware.
	 */
	public boolean isAccessAware(Element element) {
		MElements.checkArgument(element);
		if (ActionElements.is(element)) {
			return true;
		}
		if (PortDefinitionElements.is(element)) {
			return true;
		}
		// Built-in IF components are not looked up by type and fall through to the "protected"
		// attribute check.
		if (IFComponentElements.is(element) && !IFComponentElements.isBuiltin(element)) {
			return explorer.ifComponentTypes().isAccessAware(IFComponentElements.getType(element));
		}
		if ("true".equals(element.attributeValue("protected"))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the behavior of an event whose target is not accessible, following
	 * events and flows to their target.
	 * 
	 * @param element an element
	 */
	public InaccessiblePolicy getInaccessibleEventPolicy(Element element) {
		MElements.checkArgument(element);
		return cache.get(element, new Cache.Initializer1<Element, InaccessiblePolicy>() {

			@Override
			public InaccessiblePolicy init(Element element) {
				// Events, chain collectors and navigation flows pass the question on to what they
				// lead to; each hop is cached under its own element. A cycle of flows would
				// recurse without end.
				if (EventElements.is(element)) {
					Element flow = EventElements.getFollowedFlow(element).orNull();
					if (flow != null) {
						Element target = FlowElements.getTargetFloating(flow);
						return getInaccessibleEventPolicy(target);
					} else
						return InaccessiblePolicy.SHOW;
				} else if (WRChainCollectorElements.is(element)) {
					// A chain collector is expected to have exactly one exiting navigation flow;
					// Iterables.getOnlyElement throws when there are none or more than one, so a
					// malformed collector fails here rather than picking a target arbitrarily.
					Element flow = Iterables.getOnlyElement(
							getExitingFlows(element, FlowType.NAVIGATION));
					Element target = FlowElements.getTarget(flow);
					return getInaccessibleEventPolicy(target);
				} else if (NavigationFlowElements.is(element)) {
					Element target = FlowElements.getTargetFloating(element);
					return getInaccessibleEventPolicy(target);
				} else {
					return findInaccessibleEventPolicy(element);
				}
			}

			/**
			 * Looks up the "linkVisibilityPolicy" attribute on the element and its
			 * ancestors, defaulting to hide when none is found.
			 */
			private InaccessiblePolicy findInaccessibleEventPolicy(Element element) {
				String policyValue = element.attributeValue("linkVisibilityPolicy");
				if (policyValue != null) {
					return InaccessiblePolicy.forAttributeValue(policyValue);
				}

				if (element.getParent() != null) {
					return findInaccessibleEventPolicy(element.getParent());
				}

				// When no element up to the root sets linkVisibilityPolicy, the link is hidden.
				return InaccessiblePolicy.HIDE;
			}
		});
	}

	/**
	 * Tells whether the view component is form based.
	 * 
	 * @param viewComp view component
	 * @return true if the view component type is form based
	 */
	@MixinMethod(documented = true)
	public boolean isFormBased(Element viewComp) {
		return explorer.viewComponentTypes().isFormBased(ViewComponentElements.getType(viewComp));
	}
}
