/*
 * Converts the serialized cardinality markers "1" and "N" to ONE and MANY using a lookup map built
 * once from all constants. Unrecognized markers raise IllegalArgumentException.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum Cardinality
{
    ONE("1"),
    MANY("N");

    private static final Map<String, Cardinality> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, Cardinality> byAttributeValue = ImmutableMap.builder();
        for (Cardinality value : Cardinality.values())
        {
            byAttributeValue.put(value.attributeValue, value);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;

    private Cardinality(String attributeValue)
    {
        // Checked only when assertions are enabled; a null key would otherwise make the map
        // builder throw during class initialization.
        assert attributeValue != null;

        this.attributeValue = attributeValue;
    }

    public static Cardinality forAttributeValue(String attributeValue)
    {
        Cardinality result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Lower-case "n" fails here, since matching is case-sensitive.
        Preconditions.checkArgument(result != null, "Invalid cardinality attribute value '%s'", attributeValue);
        return result;
    }
}
