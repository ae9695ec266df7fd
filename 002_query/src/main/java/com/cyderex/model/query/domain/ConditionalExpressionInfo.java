package com.cyderex.model.query.domain;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.cyderex.model.domain.BinaryLogicOperator;

import java.util.List;

import javax.annotation.Nullable;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.dom4j.Element;

/**
 * Representation of a conditional expression. The representation may be either
 * <ul>
 * <li>A reference to a single (typically custom) expression; <i>e.g.</i>
 * <code>Expr1</code>.</li>
 * <li>A conjunction of (typically logical default) conditions; <i>e.g.</i>
 * <code>Cat1 AND Cat2 AND Cat3</code>.</li>
 * <li>A disjunction of (typically logical default) conditions; <i>e.g.</i>
 * <code>Cat1 OR Cat2 OR Cat3</code>.</li>
 * <li>A boolean expression allowing conjunctions or disjunctions of (typically
 * custom) expressions, along with unary op (NOT) and parentheticals; <i>e.g.</i>
 * <code>( Expr1 OR Expr2 ) AND Expr3</code>.</li>
 * </ul>
 */
public final class ConditionalExpressionInfo {

	/**
	 * Root node of the expression.
	 */
	private final Node root;

	/**
	 * Whether at least one implied input is required by this expression.
	 */
	private final boolean oneImpliedInputRequired;

	/**
	 * Creates an expression combining all the parts with the given operator.
	 * Parts marked as implied get the operator's neutral value as implied
	 * result.
	 */
	public ConditionalExpressionInfo(BinaryLogicOperator operator,
			List<Element> parts, boolean oneImpliedInputRequired) {
		Preconditions.checkNotNull(operator);
		Preconditions.checkArgument(!parts.isEmpty(), "No parts specified");
		// A single part becomes the root itself, because ComplexNode requires at least two
		// operands.
		if (parts.size() != 1) {
			ImmutableList.Builder<PartNode> partNodes = ImmutableList.builder();
			for (Element part : parts) {
				partNodes.add(createDefaultExpressionPartNode(part, operator));
			}
			root = new ComplexNode(operator, partNodes.build());
		} else {
			root = createDefaultExpressionPartNode(parts.get(0), operator);
		}
		this.oneImpliedInputRequired = oneImpliedInputRequired;
	}

	private static PartNode createDefaultExpressionPartNode(Element part,
			final BinaryLogicOperator effectiveOperator) {
		// The neutral value is true for AND and false for OR, so an implied part does not change
		// the combined result.
		boolean neutralValue = effectiveOperator == BinaryLogicOperator.AND;
		// Only the exact attribute value "true" marks a part as implied; a missing attribute
		// leaves the implied result null.
		boolean implied = "true".equals(part.attributeValue("implied"));
		return new PartNode(part, implied ? Boolean.valueOf(neutralValue) : null);
	}

	/**
	 * Creates an expression by parsing an expression string.
	 *
	 * @param expressionString
	 *          the expression to parse
	 * @param validParts
	 *          the parts the expression operands may refer to
	 * @param oneImpliedInputRequired
	 *          whether at least one implied input is required
	 */
	public ConditionalExpressionInfo(String expressionString, List<Element> validParts, boolean oneImpliedInputRequired) {
		Preconditions.checkNotNull(expressionString);
		// Operands are checked against validParts while parsing, so the list must not be empty.
		Preconditions.checkArgument(!validParts.isEmpty(), "No parts specified");
		CharStream stream = new ANTLRStringStream(expressionString);
		ConditionalExpressionLexer lexer = new ConditionalExpressionLexer(stream);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		ConditionalExpressionParser parser = new ConditionalExpressionParser(tokens, validParts);
		Node expressionNode;
		try {
			expressionNode = parser.expression();
		} catch (RecognitionException e) {
			// Parse errors are rethrown unchecked, so callers need no checked exception handling.
			throw new RuntimeException("Error parsing expression", e);
		}
		this.root = expressionNode;
		this.oneImpliedInputRequired = oneImpliedInputRequired;
	}

	public Node getRoot() {
		return root;
	}

	public boolean isOneImpliedInputRequired() {
		return oneImpliedInputRequired;
	}

	public static interface Node {}
	
	public static final class PartNode implements Node {
		private final Element part;
		/**
		 * Null means the part is not implied and has to be evaluated.
		 */
		@Nullable
		private final Boolean impliedResult;

		PartNode(Element part, @Nullable Boolean impliedResult) {
			this.part = Preconditions.checkNotNull(part);
			this.impliedResult = impliedResult;
		}

		public Element getPart() {
			return part;
		}

		public Optional<Boolean> getImpliedResult() {
			return Optional.fromNullable(impliedResult);
		}
	}

	public static final class ParentheticalNode implements Node {
		private final boolean negated;
		private final Node operand;

		ParentheticalNode(boolean negated, Node operand) {
			this.negated = negated;
			this.operand = Preconditions.checkNotNull(operand);
		}

		public boolean isNegated() {
			return negated;
		}

		public Node getOperand() {
			return operand;
		}
	}

	public static final class ComplexNode implements Node {
		private final BinaryLogicOperator operator;
		private final List<Node> operands;

		ComplexNode(BinaryLogicOperator operator, List<? extends Node> operands) {
			// At least two operands are required; a single operand is represented by the node
			// itself.
			Preconditions.checkArgument(operands.size() > 1);
			this.operator = Preconditions.checkNotNull(operator);
			this.operands = ImmutableList.<Node>copyOf(operands);
		}

		public BinaryLogicOperator getOperator() {
			return operator;
		}

		public List<Node> getOperands() {
			return operands;
		}
	}
}
