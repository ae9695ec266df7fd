/*
 * Answers validation questions about view components in the model's XML. It finds the rules a
 * component carries, the input parameters each rule declares through a per-type template, and the
 * rules' error-message bundle. It also decides whether a field is mandatory and which flows
 * leaving a component trigger validation. Rule and flow lookups go through cache.get, keyed by the
 * view component element, with a separate anonymous initializer per query. Every flow query builds
 * on doGetLogicSubmitFlows. That method gathers exiting navigation flows, plus the navigation
 * flows entering the chains that the component's exiting data flows feed.
 */
package com.cyderex.model.query;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Predicates.alwaysTrue;
import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Iterables.isEmpty;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;
import static com.google.common.collect.Sets.newLinkedHashSet;
import static com.cyderex.commons.dom4j.Elements.elementIterable;
import static com.cyderex.commons.dom4j.Elements.selectElements;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.commons.transform.groovy.GroovyRunner.Result;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.Constants;
import com.cyderex.model.FlowType;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.elements.BoundaryEventElements;
import com.cyderex.model.elements.ChainComponentElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.GenericFieldElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.ValidationRuleElements;
import com.cyderex.model.elements.ViewComponentElements;
import com.cyderex.model.elements.WRChainCollectorElements;
import com.cyderex.model.query.cache.Cache.Initializer1;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Explorer for extracting information related to validation rules.
 *
 * @see Explorer#validation() Explorer.validation()
 */
public final class ValidationExplorer extends AbstractBaseInteractionModelExplorer<Explorer> {

	ValidationExplorer(Explorer explorer) {
		super(explorer);
	}

	@MixinMethod(documented = true)
	public List<Element> getValidationInputParameters(final Element viewComp) {
		ViewComponentElements.checkArgument(viewComp);
		final Collection<Element> vrules = getValidationRules(viewComp);
		// A component without rules, including any component that is not form-based, gets an
		// immutable empty list.
		if (vrules.isEmpty()) return ImmutableList.of();
		List<Element> parameters = newArrayList();
		for (Element vrule : vrules) {
			// Parameters of all rules are concatenated in rule order, and duplicates across rules
			// are kept.
			parameters.addAll(doGetValidationRuleInputParameters(vrule));
		}
		return Collections.unmodifiableList(parameters);
	}

	@MixinMethod
	public List<Element> getValidationRuleInputParameters(Element vrule) {
		ValidationRuleElements.checkArgument(vrule);
		return Collections.unmodifiableList(doGetValidationRuleInputParameters(vrule));
	}

	private List<Element> doGetValidationRuleInputParameters(Element vrule) {
		String vruleType = ValidationRuleElements.getType(vrule);
		// Each rule type may provide an inputs template in its type directory; a type without one
		// declares no parameters.
		File dir = explorer.validationRuleTypes().getDirectory(vruleType);
		File templateFile = new File(dir, Constants.VALIDATION_RULE_INPUTS_TEMPLATE_PATH);
		if (!templateFile.exists()) return ImmutableList.of();
		Result result;
		try {
			// The template sees the rule element as the variable named element.
			Map<String, Object> vars = ImmutableMap.<String, Object> of("element", vrule);
			result = explorer.evaluateTemplate(templateFile, vars);
		} catch (TransformException e) {
			throw new RuntimeException("Error evaluating input parameters template", e);
		}
		try {
			// Only InputParameter elements under InputParameters in the parsed template output are
			// returned.
			return selectElements(explorer.parseXMLString(result.getText()), "InputParameters/InputParameter");
		} catch (DocumentException e) {
			throw new RuntimeException("Input parameters template XML output is invalid", e);
		}
	}

	public Map<String, String> getValidationBundle(final Element viewComp) {
		ViewComponentElements.checkArgument(viewComp);
		final Collection<Element> vrules = getValidationRules(viewComp);
		if (vrules.isEmpty()) return ImmutableMap.of();
		Map<String, String> bundle = newHashMap();
		for (Element vrule : vrules) {
			// All rules are merged into one map keyed by rule name; when two rules share a name,
			// the later rule's message wins.
			bundle.putAll(doGetValidationRuleBundle(vrule));
		}
		return Collections.unmodifiableMap(bundle);
	}

	private Map<String, String> doGetValidationRuleBundle(Element vrule) {
		String errorMessage = vrule.attributeValue("errorMessage");
		// A rule with a missing or empty errorMessage contributes no entry.
		if (Strings.isNullOrEmpty(errorMessage)) return ImmutableMap.of();
		Map<String, String> bundle = newHashMap();
		// A rule without a name attribute is stored under a null key, which HashMap permits.
		bundle.put(vrule.attributeValue("name"), errorMessage);
		return bundle;
	}

	public boolean hasValidation(Element viewComp) {
		// Check for: vrules, blob fields, locale-dependent fields
		String viewCompType = ViewComponentElements.getType(viewComp);
		// A component that is not form-based never needs validation, whatever rules or fields it
		// contains.
		if (!explorer.viewComponentTypes().isFormBased(viewCompType)) return false;
		for (Element vrulesBag : selectElements(viewComp, ".//VRules")) {
			// A VRules container anywhere below the component counts only if it holds at least one
			// child element.
			if (!vrulesBag.elements().isEmpty()) return true;
		}
		for (Element field : elementIterable(viewComp, "Field")) {
			DataType type = DataType.forAttributeValue(field.attributeValue("type"));
			// BLOB and localized fields need validation even when the component has no rules.
			if (type == DataType.BLOB || type.isLocalized()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether the given generic field is mandatory because
	 * it has at least one validation rule of type
	 * "MandatoryValidationRule" or "CheckedFieldItemsValidationRule"
	 * (with the predicate that implies the minimum number of checked items
	 * is more than zero).
	 */
	@MixinMethod(documented = true)
	public boolean isMandatoryField(Element genericField) {
		for (Element vrule : GenericFieldElements.getValidationRules(genericField)) {
			String type = ValidationRuleElements.getType(vrule);
			if ("MandatoryValidationRule".equals(type)) return true;
			if ("CheckedFieldItemsValidationRule".equals(type)) {
				String predicate = vrule.attributeValue("predicate");
				// Only the min and eq predicates require at least one checked item; any other
				// predicate value, or none, leaves the field optional.
				if ("min".equals(predicate) || "eq".equals(predicate)) return true;
			}
		}
		return false;
	}

	public Collection<Element> getValidationRules(Element viewComp) {
		ViewComponentElements.checkArgument(viewComp);

		// Speed up cache key for non form-based components
		if (!explorer.intModel().isFormBased(viewComp)) return ImmutableList.of();

		// The result is delegated to cache.get keyed by the view component. The initializer
		// collects every child of every VRules element at any depth below the component, in
		// document order.
		return cache.get(viewComp, new Initializer1<Element, Collection<Element>>() {
			@Override public Collection<Element> init(Element viewComp) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				result.addAll(selectElements(viewComp, ".//VRules/*"));
				return result.build();
			}
		});
	}

	public Collection<Element> getValidationFlows(final Element viewCompPart) {
		// Any element inside a view component is accepted, and the closest enclosing component
		// becomes the cache key, so all parts of one component share a result.
		Optional<Element> viewComp = MElements.getClosestViewComponent(viewCompPart);
		checkArgument(viewComp.isPresent(), "Element is not a view component part - %s", viewCompPart);
		return cache.get(viewComp.get(), new Initializer1<Element, Collection<Element>>() {
			@Override
			public Collection<Element> init(Element viewComp) {
				Collection<Element> defaultValidationFlows = getDefaultValidationFlows(viewComp);
				List<Element> confs = selectElements(viewComp, ".//VRValidationLink");
				// Without VRValidationLink configurations, the default flows are returned
				// unchanged.
				if (confs.isEmpty()) return defaultValidationFlows;
				ImmutableSet.Builder<Element> result = ImmutableSet.builder();
				result.addAll(defaultValidationFlows);
				Collection<Element> submitFlows = getLogicSubmitFlows(viewComp);
				for (Element conf : confs) {
					Element flow = explorer.getById(conf.attributeValue("linkId"));
					String action = conf.attributeValue("action");
					// A link counts only when its action is validate and its target is one of the
					// component's logic submit flows; links to other flows are ignored.
					if ("validate".equals(action) && submitFlows.contains(flow)) {
						result.add(flow);
					}
				}
				// The set drops links that point to a flow already among the defaults.
				return result.build();
			}
		});
	}

	@MixinMethod public Collection<Element> getDefaultValidationFlows(final Element viewCompPart) {
		Optional<Element> viewComp = MElements.getClosestViewComponent(viewCompPart);
		checkArgument(viewComp.isPresent(), "Element is not a view component part - %s", viewCompPart);
		return cache.get(viewComp.get(), new Initializer1<Element, Collection<Element>>() {
			@Override public Collection<Element> init(Element viewComp) {
				Predicate<Element> isValidate = new Predicate<Element>() {
					@Override public boolean apply(Element flow) {
						Element source = FlowElements.getSource(flow);
						// By default, a navigation flow triggers validation only when its source
						// is a boundary event whose validate attribute is exactly "true".
						if (BoundaryEventElements.is(source)
								&& "true".equals(source.attributeValue("validate"))) {
							return true;
						}
						return false;
					}
				};
				// Data flows are not filtered here, but the navigation flows reached through
				// chains are still screened by isValidate.
				return doGetLogicSubmitFlows(viewComp, isValidate, alwaysTrue());
			}
		});
	}

	@MixinMethod
	public Collection<Element> getLogicSubmitFlows(final Element viewCompPart) {
		Optional<Element> viewComp = MElements.getClosestViewComponent(viewCompPart);
		checkArgument(viewComp.isPresent(), "Element is not a view component part - %s", viewCompPart);
		return cache.get(viewComp.get(), new Initializer1<Element, Collection<Element>>() {
			@Override public Collection<Element> init(Element viewComp) {
				// With no filters, every exiting navigation flow is included, plus every preceding
				// navigation flow within a top panel that enters a chain fed by the component's
				// data flows.
				return doGetLogicSubmitFlows(viewComp, alwaysTrue(), alwaysTrue());
			}
		});
	}

	private Collection<Element> doGetLogicSubmitFlows(Element viewComp, Predicate<Element> navFlowFilter, Predicate<Element> dataFlowFilter) {
		ImmutableSet.Builder<Element> result = ImmutableSet.builder();

		// Explore navigation flows
		Iterable<Element> navFlows = doGetExitingFlows(viewComp, FlowType.NAVIGATION);
		for (Element submitFlow : filter(navFlows, navFlowFilter)) {
			result.add(submitFlow);
		}

		// Explore data flows
		Iterable<Element> dataFlows = doGetExitingFlows(viewComp, FlowType.DATA);
		// Chain exploration is skipped entirely when the component has no exiting data flows.
		if (!isEmpty(dataFlows)) {

			// Iterate over last chain components
			Set<Element> precedingChainComps = newLinkedHashSet();
			for (Element dataFlow : filter(dataFlows, dataFlowFilter)) {
				Element target = FlowElements.getTargetFloating(dataFlow);
				// Data flows whose floating target is not a chain component are ignored.
				if (ChainComponentElements.is(target)) {

					// Unpack collector chain component
					if (WRChainCollectorElements.is(target)) {
						// For a collector, the chain components behind its outgoing data flows
						// contribute their preceding components too, in addition to the
						// collector's own.
						for (Element collDataFlow : doGetExitingFlows(target, FlowType.DATA)) {
							Element targetBehindColl = FlowElements.getTargetFloating(collDataFlow);
							if (ChainComponentElements.is(targetBehindColl)) {
								precedingChainComps.addAll(explorer.chains().getPrecedingComponents(targetBehindColl));
							}
						}
					}

					precedingChainComps.addAll(explorer.chains().getPrecedingComponents(target));
				}
			}

			// Iterate over preceding navigation flows
			for (Element precedingChainComp : precedingChainComps) {
				for (Element precedingNavFlow : doGetEnteringFlows(precedingChainComp, FlowType.NAVIGATION)) {
					// A preceding navigation flow is kept only if it lies within a top panel and
					// passes the navigation filter.
					if (MElements.getClosestTopPanel(precedingNavFlow).isPresent()
							&& navFlowFilter.apply(precedingNavFlow)) {
						result.add(precedingNavFlow);
					}
				}
			}
		}

		// The immutable set keeps insertion order and drops a flow found both as an exiting flow
		// and as a preceding one.
		return result.build();
	}

}
