/*
 * Catalogs the supported attribute data types, each with a serialized name, a DataKind, a
 * localization flag and the fully qualified name of the Java class that holds its values. The
 * static block runs once after all constants exist and derives three immutable indexes from them:
 * by serialized name, by kind, and the localized subset in declaration order. The static queries
 * read only these indexes, so unknown names fail fast and no index is rebuilt per call.
 */
package com.cyderex.model.domain;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public enum DataType
{
    /**
     * BLOB values are carried as java.lang.String, the same Java type as the textual types.
     */
    BLOB("blob", DataKind.BLOB, false, "java.lang.String"),
    BOOLEAN("boolean", DataKind.BOOLEAN, true, "java.lang.Boolean"),
    DATE("date", DataKind.DATE_TIME, true, "java.sql.Date"),
    DECIMAL("decimal", DataKind.NUMERIC, true, "java.math.BigDecimal"),
    FLOAT("float", DataKind.NUMERIC, true, "java.lang.Double"),
    INTEGER("integer", DataKind.NUMERIC, true, "java.lang.Integer"),
    PASSWORD("password", DataKind.TEXTUAL, false, "java.lang.String"),
    STRING("string", DataKind.TEXTUAL, false, "java.lang.String"),
    TEXT("text", DataKind.TEXTUAL, false, "java.lang.String"),
    TIME("time", DataKind.DATE_TIME, true, "java.sql.Time"),
    TIMESTAMP("timestamp", DataKind.DATE_TIME, true, "java.sql.Timestamp"),
    URL("url", DataKind.TEXTUAL, false, "java.lang.String");

    private static final Map<String, DataType> BY_ATTRIBUTE_VALUE;
    private static final Multimap<DataKind, DataType> BY_KIND;
    /**
     * Holds BOOLEAN, DATE, DECIMAL, FLOAT, INTEGER, TIME and TIMESTAMP, the constants whose
     * localized flag is true, in declaration order.
     */
    private static final List<DataType> BY_LOCALIZED;

    static
    {
        ImmutableMap.Builder<String, DataType> byAttributeValue = ImmutableMap.builder();
        ImmutableMultimap.Builder<DataKind, DataType> byKind = ImmutableMultimap.builder();
        ImmutableList.Builder<DataType> byLocalized = ImmutableList.builder();
        for (DataType value : DataType.values())
        {
            byAttributeValue.put(value.attributeValue, value);
            // ImmutableMultimap keeps insertion order per key, so allOfKind(NUMERIC) yields
            // DECIMAL, FLOAT, INTEGER in that order.
            byKind.put(value.kind, value);
            if (value.localized)
            {
                byLocalized.add(value);
            }
        }
        BY_ATTRIBUTE_VALUE = byAttributeValue.build();
        BY_KIND = byKind.build();
        BY_LOCALIZED = byLocalized.build();
    }

    private final String attributeValue;
    private final DataKind kind;
    private final boolean localized;
    private final String javaTypeName;

    private DataType(String attributeValue, DataKind kind, boolean localized, String javaTypeName)
    {
        // These asserts run only with assertions enabled; the map builders still reject null keys
        // regardless.
        assert !Strings.isNullOrEmpty(attributeValue);
        assert kind != null;
        assert !Strings.isNullOrEmpty(javaTypeName);

        this.attributeValue = attributeValue;
        this.kind = kind;
        this.localized = localized;
        this.javaTypeName = javaTypeName;
    }

    public String getAttributeValue()
    {
        return attributeValue;
    }

    public DataKind getKind()
    {
        return kind;
    }

    public boolean isLocalized()
    {
        return localized;
    }

    public String getJavaTypeName()
    {
        return javaTypeName;
    }

    public static boolean isValidAttributeValue(String attributeValue)
    {
        // Unlike forAttributeValue, null is rejected up front with NullPointerException, and an
        // unknown name returns false instead of throwing.
        Preconditions.checkNotNull(attributeValue);
        return BY_ATTRIBUTE_VALUE.containsKey(attributeValue);
    }

    public static DataType forAttributeValue(String attributeValue)
    {
        DataType result = BY_ATTRIBUTE_VALUE.get(attributeValue);
        Preconditions.checkArgument(result != null, "Invalid data type attribute value '%s'", attributeValue);
        return result;
    }

    public static Collection<DataType> allOfKind(DataKind kind)
    {
        // A kind with no types yields an empty collection rather than null; here every kind has at
        // least one member, for example BLOB maps to BLOB alone.
        return BY_KIND.get(kind);
    }

    public static Collection<DataType> allLocalized()
    {
        // The list is immutable, so callers cannot alter the shared index.
        return BY_LOCALIZED;
    }
}
