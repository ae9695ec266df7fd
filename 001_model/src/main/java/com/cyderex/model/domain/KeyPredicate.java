/*
 * Pairs each key-membership predicate with its serialized attribute value and a display label.
 * Serialized values are resolved back to constants through a map filled once during class
 * initialization.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum KeyPredicate
{
    IN("in", ""),
    NOT_IN("notIn", "not in");

    private static final Map<String, KeyPredicate> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, KeyPredicate> byAttributeValue = ImmutableMap.builder();
        for (KeyPredicate predicate : KeyPredicate.values())
        {
            byAttributeValue.put(predicate.attributeValue, predicate);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;
    private final String label;

    KeyPredicate(String attributeValue, String label)
    {
        this.attributeValue = attributeValue;
        this.label = label;
    }

    /**
     * Returns the display text only; the serialized value has no getter here.
     */
    public String getLabel()
    {
        return label;
    }

    public static KeyPredicate forAttributeValue(String attributeValue)
    {
        KeyPredicate result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Only "in" and "notIn" resolve; any other string, including one differing only in case,
        // throws IllegalArgumentException.
        Preconditions.checkArgument(result != null, "Invalid attribute predicate attribute value '%s'", attributeValue);
        return result;
    }
}
