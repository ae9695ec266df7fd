/*
 * Lists the user service operations register, login and update, each with its serialized name. A
 * lookup map built once during class initialization supports validation through
 * isValidAttributeValue and resolution through forAttributeValue. getAttributeValue maps back, so
 * each constant round-trips through its serialized name.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum UserServiceOperationType
{
    REGISTER("register"), LOGIN("login"), UPDATE("update");

    private static final Map<String, UserServiceOperationType> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, UserServiceOperationType> byAttributeValue = ImmutableMap.builder();
        for (UserServiceOperationType value : UserServiceOperationType.values())
        {
            byAttributeValue.put(value.attributeValue, value);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;

    private UserServiceOperationType(String attributeValue)
    {
        // Checked only when assertions are enabled; a null name would still fail in the map
        // builder.
        assert !Strings.isNullOrEmpty(attributeValue);

        this.attributeValue = attributeValue;
    }

    public String getAttributeValue()
    {
        return attributeValue;
    }

    public static boolean isValidAttributeValue(String attributeValue)
    {
        Preconditions.checkNotNull(attributeValue);
        // Throws NullPointerException for null and returns false for unknown names such as
        // "logout".
        return BY_ATTRIBUTE_VALUE.containsKey(attributeValue);
    }

    public static UserServiceOperationType forAttributeValue(String attributeValue)
    {
        UserServiceOperationType result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Exact, case-sensitive match: "login" gives LOGIN, but "Login" throws
        // IllegalArgumentException.
        Preconditions.checkArgument(result != null, "Invalid user service operation type attribute value '%s'", attributeValue);
        return result;
    }
}
