/*
 * Pairs a required DataType with an optional sub type element and prints them as one
 * comma-separated string.
 */
package com.cyderex.model.query.domain;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.elements.MElements;

import javax.annotation.Nullable;

import org.dom4j.Element;

/**
 * Holds a base data type and an optional sub type element. If no sub type is
 * given, {@link #getSubType()} will be empty.
 */
public final class TypeInfo {

    private final DataType baseType;
    @Nullable private final Element subType;

    public TypeInfo(final DataType baseType) {
        this.baseType = Preconditions.checkNotNull(baseType);
        subType = null;
    }

    /**
     * Both arguments must be non-null; use the one-argument constructor when there is no sub type.
     */
    public TypeInfo(final DataType baseType, final Element subType) {
        this.baseType = Preconditions.checkNotNull(baseType);
        this.subType = Preconditions.checkNotNull(subType);
    }

    public DataType getBaseType() {
        return baseType;
    }

    public Optional<Element> getSubType() {
        return Optional.fromNullable(subType);
    }

    /**
     * Prints the base type's enum name, followed by a comma and the element's name from
     * MElements.getName when a sub type is present.
     */
    @Override
    public String toString() {
        if (subType != null) {
            return baseType.name() + "," + MElements.getName(subType);
        } else {
            return baseType.name();
        }
    }

}
