/*
 * Enumerates the special behaviors an attribute can have, each with a serialized attribute value
 * and a human-readable label. A map filled once at class initialization resolves serialized
 * values, and getAttributeValue gives the reverse. toString returns the label, so printing a
 * constant shows the label rather than the constant name.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum SpecialBehavior
{
    CREATE_TIMESTAMP("createTimestamp", "create timestamp"),
    UPDATE_TIMESTAMP("updateTimestamp", "update timestamp"),
    /**
     * Labels need not be unique: UNSENT_CREATE_TIMESTAMP shares "create timestamp" with
     * CREATE_TIMESTAMP, so only the attribute value identifies a constant.
     */
    UNSENT_CREATE_TIMESTAMP("unsentCreateTimestamp", "create timestamp"),
    UNSENT_UPDATE_TIMESTAMP("unsentUpdateTimestamp", "update timestamp"),
    REMOTE_OID("remoteOid", "remote oid"),
    /**
     * IMPLICIT_OID displays as "key".
     */
    IMPLICIT_OID("implicitOid", "key");

    private static final Map<String, SpecialBehavior> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, SpecialBehavior> byAttributeValue = ImmutableMap.builder();
        for (SpecialBehavior value : SpecialBehavior.values())
        {
            byAttributeValue.put(value.attributeValue, value);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final String attributeValue;
    private final String label;

    SpecialBehavior(String attributeValue, String label)
    {
        assert !Strings.isNullOrEmpty(attributeValue);
        assert !Strings.isNullOrEmpty(label);

        this.attributeValue = attributeValue;
        this.label = label;
    }

    public String getAttributeValue()
    {
        return attributeValue;
    }
    
    @Override
    public String toString()
    {
        // Because toString is overridden, String.valueOf(UNSENT_UPDATE_TIMESTAMP) yields "update
        // timestamp"; use name() or getAttributeValue when a distinct identifier is needed.
        return label;
    }
    
    public static boolean isValidAttributeValue(String attributeValue)
    {
        Preconditions.checkNotNull(attributeValue);
        // Null throws NullPointerException, while unknown strings return false.
        return BY_ATTRIBUTE_VALUE.containsKey(attributeValue);
    }

    public static SpecialBehavior forAttributeValue(String attributeValue)
    {
        SpecialBehavior result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        Preconditions.checkArgument(result != null, "Invalid special behavior attribute value '%s'", attributeValue);
        return result;
    }
}
