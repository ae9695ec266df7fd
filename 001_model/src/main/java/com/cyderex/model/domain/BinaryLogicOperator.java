/*
 * Maps the serialized strings "and" and "or" to the two logical operators through an immutable map
 * filled at class initialization. forAttributeValue performs the reverse lookup and throws
 * IllegalArgumentException on any other string.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum BinaryLogicOperator
{
    AND("and"),
    OR("or");

    private static final Map<String, BinaryLogicOperator> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, BinaryLogicOperator> byAttributeValue = ImmutableMap.builder();
        for (BinaryLogicOperator operator : BinaryLogicOperator.values())
        {
            byAttributeValue.put(operator.attributeValue, operator);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;

    BinaryLogicOperator(String attributeValue)
    {
        this.attributeValue = attributeValue;
    }

    public static BinaryLogicOperator forAttributeValue(String attributeValue)
    {
        BinaryLogicOperator result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Matching is exact, so "AND" is rejected even though "and" is accepted.
        Preconditions.checkArgument(result != null, "Invalid boolean operator attribute value '%s'", attributeValue);
        return result;
    }
}
