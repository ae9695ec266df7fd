/*
 * Holds the indexer's built data and an immutable copy of the duplicated ids. getIndex creates the
 * DataIndex on first call and returns that same instance afterwards; it is synchronized so
 * concurrent first calls do not build two.
 */
package com.cyderex.model.query.index;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

public final class IndexerResult {

    private final Data data;
    private final Set<String> duplicatedElementIds;
    
    @Nullable
    private Index index = null;
    
    IndexerResult(Data data, Set<String> duplicatedElementIds) {
        this.data = Preconditions.checkNotNull(data);
        this.duplicatedElementIds = ImmutableSet.copyOf(duplicatedElementIds);
    }
    
    public Set<String> getDuplicatedElementIds() {
        return duplicatedElementIds;
    }
    
    public synchronized Index getIndex() {
        if (index == null) {
            index = new DataIndex(data);
        }
        return index;
    }
}
