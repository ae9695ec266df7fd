package com.cyderex.model.query.layout;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The configuration about a specific location.
 */
public final class LocationInfo {

	/**
	 * The position in the IDE.
	 */
	public enum IdePosition {
		/**
		 * Top.
		 */
		TOP("top"),

		/**
		 * Bottom.
		 */
		BOTTOM("bottom");

		/**
		 * Lookup from XML attribute value to position; values must stay distinct or the builder
		 * fails at class load.
		 */
		private static final Map<String, IdePosition> BY_ATTRIBUTE_VALUE;
		static {
			ImmutableMap.Builder<String, IdePosition> byAttributeValue = ImmutableMap.builder();
			for (IdePosition position : values()) {
				byAttributeValue.put(position.attributeValue, position);
			}
			BY_ATTRIBUTE_VALUE = byAttributeValue.build();
		}

		private final String attributeValue;

		private IdePosition(String attributeValue) {
			this.attributeValue = checkNotNull(attributeValue);
		}

		/**
		 * Returns the position attribute value.
		 */
		public String getAttributeValue() {
			return attributeValue;
		}

		/**
		 * Converts an attribute value into a position.
		 */
		public static IdePosition forAttributeValue(String attributeValue) {
			checkNotNull(attributeValue);
			IdePosition result = BY_ATTRIBUTE_VALUE.get(attributeValue);
			// Unknown values are rejected with IllegalArgumentException rather than returned as
			// null.
			checkArgument(result != null, "Invalid IDE position attribute value '%s'", attributeValue);
			return result;
		}
	}

	private final String name;

	private final boolean usedInHead;

	@Nullable
	private final IdePosition idePosition;

	/**
	 * Builds a location configuration with the specified parameters.
	 */
	public LocationInfo(String name, boolean usedInHead, Optional<IdePosition> idePosition) {
		this.name = checkNotNull(name);
		this.usedInHead = usedInHead;
		// Stored as a nullable field; getIdePosition wraps it back into an Optional.
		this.idePosition = idePosition.orNull();
	}

	/**
	 * Returns the name of the location.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the flag storing if the location is used in the head of the
	 * generated HTML page.
	 */
	public boolean isUsedInHead() {
		return usedInHead;
	}

	/**
	 * Returns the position in the IDE where units must appear.
	 */
	public Optional<IdePosition> getIdePosition() {
		return Optional.fromNullable(idePosition);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof LocationInfo)) {
			return false;
		}
		LocationInfo that = (LocationInfo) obj;
		return this.name.equals(that.name) && this.usedInHead == that.usedInHead
				&& Objects.equal(this.idePosition, that.idePosition);
	}

	@Override
	public int hashCode() {
		// Hashes on name alone, which is consistent with equals because equals also compares the
		// name.
		return name.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name);
		if (idePosition != null) {
			s.append(" (idePosition: ").append(idePosition).append(")");
		}
		return s.toString();
	}
}
