/*
 * Immutable holder for an XML attribute element, its role elements and an optional aggregate
 * operand; the constructor rejects a null attribute and stores its own copy of the roles.
 */
package com.cyderex.model.query.domain;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

import org.dom4j.Element;

public final class AttributeExpressionInfo {

	@Nullable
	private final String aggregateOperand;
	private final Element attribute;
	private final List<Element> roles;

	public AttributeExpressionInfo(@Nullable String aggregateOperand,
			final Element attribute, List<Element> roles) {
		this.aggregateOperand = aggregateOperand;
		this.attribute = Preconditions.checkNotNull(attribute);
		// The copy stays the same if the caller later changes its list, and Guava rejects null
		// entries.
		this.roles = ImmutableList.copyOf(roles);
	}

	public Optional<String> getAggregateOperand() {
		return Optional.fromNullable(aggregateOperand);
	}

	public Element getAttribute() {
		return attribute;
	}

	public List<Element> getRoles() {
		return roles;
	}
}
