/*
 * Lists the four service method kinds and converts between them and their serialized names. A map
 * built once at class initialization backs two lookups: isValidAttributeValue tests a name and
 * forAttributeValue resolves it. getAttributeValue goes the other way, so each constant
 * round-trips through its name.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum ServiceMethodType
{
    READ("read"), CREATE("create"), UPDATE("update"), DELETE("delete");

    private static final Map<String, ServiceMethodType> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, ServiceMethodType> byAttributeValue = ImmutableMap.builder();
        for (ServiceMethodType value : ServiceMethodType.values())
        {
            byAttributeValue.put(value.attributeValue, value);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;

    private ServiceMethodType(String attributeValue)
    {
        // Enforced only with assertions on; every constant here passes a non-empty lowercase name.
        assert !Strings.isNullOrEmpty(attributeValue);

        this.attributeValue = attributeValue;
    }

    public String getAttributeValue()
    {
        return attributeValue;
    }

    public static boolean isValidAttributeValue(String attributeValue)
    {
        // Null is a caller error and throws NullPointerException, while an unknown name such as
        // "patch" simply returns false.
        Preconditions.checkNotNull(attributeValue);
        return BY_ATTRIBUTE_VALUE.containsKey(attributeValue);
    }

    public static ServiceMethodType forAttributeValue(String attributeValue)
    {
        ServiceMethodType result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Calling isValidAttributeValue first lets callers avoid this IllegalArgumentException on
        // unrecognized input.
        Preconditions.checkArgument(result != null, "Invalid service method attribute value '%s'", attributeValue);
        return result;
    }
}
