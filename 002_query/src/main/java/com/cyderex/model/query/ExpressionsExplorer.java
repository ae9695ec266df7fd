/*
 * Exposes the inherited expression queries publicly, each override delegating unchanged to the
 * superclass. It also holds one ConditionalExpressionsExplorer built from the same explorer.
 */
package com.cyderex.model.query;

import com.cyderex.commons.transform.groovy.mixin.MixinMethod;

import java.util.Collection;

import org.dom4j.Element;

public final class ExpressionsExplorer extends AbstractExpressionsExplorer {

	private final ConditionalExpressionsExplorer conditionalExpressionsExplorer;

	ExpressionsExplorer(Explorer explorer) {
		super(explorer);
		// Built once here, so conditionalExpressions() returns this same instance on every call.
		conditionalExpressionsExplorer = new ConditionalExpressionsExplorer(explorer);
	}

	public ConditionalExpressionsExplorer conditionalExpressions() {
		return conditionalExpressionsExplorer;
	}

	/**
	 * Unlike the overrides below, this one carries no MixinMethod annotation.
	 */
	@Override
	public Collection< Element> getAvailableContextParameters() {
		return super.getAvailableContextParameters();
	}

	/**
	 * These overrides add no logic of their own; their only effect is to put MixinMethod
	 * annotations, documented or not, on the inherited methods.
	 */
	@Override
	@MixinMethod( documented = true )
	public Collection< Element> getAvailableVariables( Element element ) {
		return super.getAvailableVariables( element );
	}

	@Override
	@MixinMethod( documented = true )
	public Collection< Element> getAvailableActivationExpressions(
			Element element ) {
		return super.getAvailableActivationExpressions( element );
	}

	@Override
	@MixinMethod( documented = true )
	public Collection< Element> getComponentBasedVariables( Element pageComp ) {
		return super.getComponentBasedVariables( pageComp );
	}

	@Override
	@MixinMethod
	public Collection< Element> getUsedVariables(
			Element activationExpr, Element genericPage ) {
		return super.getUsedVariables( activationExpr, genericPage );
	}

	@Override
	@MixinMethod
	public Collection< Element> getUsedContextParameters(
			Element activationExpr, Element genericPage ) {
		return super.getUsedContextParameters( activationExpr, genericPage );
	}
}
