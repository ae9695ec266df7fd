package com.cyderex.model.query.layout;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.cyderex.model.layout.ConditionType;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The information about a condition.
 */
public final class ConditionInfo {

	/**
	 * Holds one shared "none" instance per condition type, so noneOf returns the same object on
	 * every call.
	 */
	private static Map<ConditionType, ConditionInfo> NONE_CONDITIONS;
	static {
		ImmutableMap.Builder<ConditionType, ConditionInfo> map = ImmutableMap.builder();
		for (ConditionType condType : ConditionType.values()) {
			map.put(condType, new ConditionInfo(condType));
		}
		NONE_CONDITIONS = map.build();
	}

	public static ConditionInfo noneOf(ConditionType conditionType) {
		// Returns an instance with no condition ID, so isPresent() is false for it.
		return NONE_CONDITIONS.get(conditionType);
	}

	private final ConditionType type;

	@Nullable
	private final String conditionId;

	private final boolean variable;

	private final boolean negated;

	private ConditionInfo(ConditionType type) {
		this.type = checkNotNull(type);
		this.conditionId = null;
		this.variable = false;
		this.negated = false;
	}

	/**
	 * Unlike the "none" instances, a public instance always carries a non-null condition ID.
	 */
	public ConditionInfo(ConditionType type, String conditionId, boolean variable, boolean negated) {
		this.type = checkNotNull(type);
		this.conditionId = checkNotNull(conditionId);
		this.variable = variable;
		this.negated = negated;
	}

	/**
	 * Returns the type of the condition.
	 */
	public ConditionType getType() {
		return type;
	}

	/**
	 * Checks if the condition is consistent, i.e. if there is a condition ID.
	 */
	public boolean isPresent() {
		return conditionId != null;
	}

	/**
	 * Returns the condition ID. It is never null, but it may be empty.
	 */
	public Optional<String> getConditionId() {
		return Optional.fromNullable(conditionId);
	}

	/**
	 * Checks if the condition is variable.
	 */
	public boolean isVariable() {
		return variable;
	}

	/**
	 * Checks if the condition is negated.
	 */
	public boolean isNegated() {
		return negated;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		if (negated) {
			s.append("not(");
		}
		if (variable) {
			s.append("variable:");
		}
		// For a "none" instance the ID is null, so this appends "null"; for example, negated and
		// variable with ID "c1" gives "not(variable:c1)".
		s.append(conditionId);
		if (negated) {
			s.append(")");
		}
		return s.toString();
	}
}
