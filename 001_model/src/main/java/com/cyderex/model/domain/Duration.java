/*
 * Translates "persistent" and "volatile" into the two Duration constants through a map built once
 * at class load. forAttributeValue throws IllegalArgumentException for any other string.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum Duration
{
    PERSISTENT("persistent"), VOLATILE("volatile");

    private static final Map<String, Duration> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, Duration> byAttributeValue = ImmutableMap.builder();
        for (Duration value : Duration.values())
        {
            byAttributeValue.put(value.attributeValue, value);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;

    private Duration(String attributeValue)
    {
        // Runs only with assertions enabled; map building would reject a null key anyway.
        assert attributeValue != null;
        
        this.attributeValue = attributeValue;
    }

    public static Duration forAttributeValue(String attributeValue)
    {
        Duration result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Matching is exact and case-sensitive, so "Persistent" is rejected.
        Preconditions.checkArgument(result != null, "Invalid duration attribute value '%s'", attributeValue);
        return result;
    }
}
