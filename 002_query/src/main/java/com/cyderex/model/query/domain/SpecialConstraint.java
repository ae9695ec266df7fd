/*
 * Maps each SpecialBehavior to a fixed, unmodifiable set of forbidden operations, built once in
 * the static block and shared by every caller; behaviors with no restriction map to an empty set,
 * which is also what getAllDefault returns.
 */
package com.cyderex.model.query.domain;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.cyderex.model.domain.SpecialBehavior;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public enum SpecialConstraint {

    BINDING_FORBIDDEN, CHANGE_FORBIDDEN, MAPPING_FORBIDDEN, WRITING_FORBIDDEN;

    private static final Set<SpecialConstraint> DEFAULT;
    private static final Map<SpecialBehavior, Set<SpecialConstraint>> CONSTRAINTS;

    static {
        // With no arguments newSet yields an empty set, so the default forbids nothing.
        DEFAULT = SpecialConstraint.newSet();

        // ImmutableMap.Builder rejects duplicate keys when build() runs, so each behavior can be
        // put only once.
        final ImmutableMap.Builder<SpecialBehavior, Set<SpecialConstraint>> map = ImmutableMap.builder();
        map.put(SpecialBehavior.CREATE_TIMESTAMP, SpecialConstraint.newSet());
        map.put(SpecialBehavior.IMPLICIT_OID,
            SpecialConstraint.newSet(SpecialConstraint.WRITING_FORBIDDEN, SpecialConstraint.CHANGE_FORBIDDEN, SpecialConstraint.MAPPING_FORBIDDEN));
        map.put(SpecialBehavior.REMOTE_OID, SpecialConstraint.newSet(SpecialConstraint.CHANGE_FORBIDDEN));
        map.put(SpecialBehavior.UPDATE_TIMESTAMP, SpecialConstraint.newSet());
        map.put(SpecialBehavior.UNSENT_CREATE_TIMESTAMP, SpecialConstraint.newSet(SpecialConstraint.BINDING_FORBIDDEN, SpecialConstraint.CHANGE_FORBIDDEN, SpecialConstraint.MAPPING_FORBIDDEN));
        map.put(SpecialBehavior.UNSENT_UPDATE_TIMESTAMP, SpecialConstraint.newSet(SpecialConstraint.BINDING_FORBIDDEN, SpecialConstraint.CHANGE_FORBIDDEN, SpecialConstraint.MAPPING_FORBIDDEN));
        CONSTRAINTS = map.build();
    }

    /**
     * Repeated arguments collapse, because the values go into an EnumSet, and the wrapper makes
     * the returned set read-only.
     */
    private static Set<SpecialConstraint> newSet(final SpecialConstraint... specialConstraints) {
        return Collections.unmodifiableSet(Sets.newEnumSet(Arrays.asList(specialConstraints), SpecialConstraint.class));
    }

    public static Set<SpecialConstraint> getAllDefault() {
        return SpecialConstraint.DEFAULT;
    }

    /**
     * An unmapped behavior triggers the assertion only when assertions are enabled; otherwise null
     * is returned.
     */
    public static Set<SpecialConstraint> getAllByBehavior(final SpecialBehavior specialBehavior) {
        final Set<SpecialConstraint> result = SpecialConstraint.CONSTRAINTS.get(specialBehavior);
        assert result != null : "Unknown special behavior " + specialBehavior;
        return result;
    }

}
