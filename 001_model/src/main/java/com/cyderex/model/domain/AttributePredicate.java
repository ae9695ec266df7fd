/*
 * Enumerates comparison predicates, each carrying a unary flag, a serialized attribute value, a
 * display label and an optional case-insensitive label. A static map, built once at class
 * initialization from every constant, turns an attribute value back into its constant through
 * forAttributeValue. Unknown strings are rejected with IllegalArgumentException rather than
 * returning null.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

public enum AttributePredicate
{
    EQUAL(false, "eq", "=", "~="),
    NOT_EQUAL(false, "neq", "!=", "!~="),
    LESSER_THAN(false, "lt", "<"),
    LESSER_THAN_OR_EQUAL(false, "lteq", "<="),
    GREATER_THAN(false, "gt", ">"),
    GREATER_THAN_OR_EQUAL(false, "gteq", ">="),
    BEGINS_WITH(false, "beginsWith", "begins with", "begins with (ignore case)"),
    NOT_BEGINS_WITH(false, "notBeginsWith", "not begins with", "not begins with (ignore case)"),
    ENDS_WITH(false, "endsWith", "ends with", "ends with (ignore case)"),
    NOT_ENDS_WITH(false, "notEndsWith", "not ends with", "not ends with (ignore case)"),
    CONTAINS(false, "contains", "contains", "contains (ignore case)"),
    NOT_CONTAINS(false, "notContains", "not contains", "not contains (ignore case)"),
    /**
     * The four unary predicates take no comparison operand, and none supplies an ignore-case
     * label, so they go through the three-argument constructor.
     */
    NULL(true, "null", "is null"),
    NOT_NULL(true, "notNull", "is not null"),
    EMPTY(true, "empty", "is empty"),
    NOT_EMPTY(true, "notEmpty", "is not empty");

    private static final Map<String, AttributePredicate> BY_ATTRIBUTE_VALUE;

    static
    {
        ImmutableMap.Builder<String, AttributePredicate> byAttributeValue = ImmutableMap.builder();
        for (AttributePredicate predicate : AttributePredicate.values())
        {
            // ImmutableMap.Builder.build throws if two constants share an attribute value, so each
            // value must stay unique or class initialization fails.
            byAttributeValue.put(predicate.attributeValue, predicate);
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
    }

    private final boolean unary;
    private final String attributeValue;
    private final String label;
    @Nullable
    private final String labelIgnoringCase;

    AttributePredicate(boolean unary, String attributeValue, String label)
    {
        // Passing null here is what makes isIgnoreCaseSupported return false for these constants.
        this(unary, attributeValue, label, null);
    }

    AttributePredicate(boolean unary, String attributeValue, String label, @Nullable String labelIgnoringCase)
    {
        this.unary = unary;
        this.attributeValue = attributeValue;
        this.label = label;
        this.labelIgnoringCase = labelIgnoringCase;
    }

    public boolean isUnary()
    {
        return unary;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isIgnoreCaseSupported()
    {
        return labelIgnoringCase != null;
    }

    public String getLabelIgnoreCase()
    {
        // Falls back to the plain label when no case-insensitive variant exists; for example, NULL
        // returns "is null".
        return labelIgnoringCase != null ? labelIgnoringCase : label;
    }

    public static AttributePredicate forAttributeValue(String attributeValue)
    {
        AttributePredicate result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        // Lookup is case-sensitive: "eq" gives EQUAL, but "EQ" throws IllegalArgumentException
        // naming the rejected value.
        Preconditions.checkArgument(result != null, "Invalid attribute predicate attribute value '%s'", attributeValue);
        return result;
    }
}
