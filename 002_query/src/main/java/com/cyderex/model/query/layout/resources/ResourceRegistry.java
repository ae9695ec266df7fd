/*
 * Collects resources requested through references, resolves each one and its requirements against
 * a map the caller supplies, and keeps one chosen resource per name. Each add goes through
 * doAddResource, which records every candidate it finds and recurses into requirements, then uses
 * selectResource and RESOURCE_ORDERING to pick a resource that satisfies every reference to that
 * name. getSortedEntries turns the selections into a dependency graph and orders them with
 * TopologicalSorter, so that required resources come before the resources that need them. The
 * sorted list is cached, and each completed add clears the cache.
 */
package com.cyderex.model.query.layout.resources;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.cyderex.model.Constants;
import com.cyderex.model.query.StylingProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Allows collecting and organizing resources.
 * <p>
 * This class is not thread safe.
 */
public final class ResourceRegistry {

    /**
     * The profile must not be null, or checkNotNull throws NullPointerException; each registry
     * starts with no resources.
     */
    public static ResourceRegistry create(StylingProfile stylingProfile) {
        return new ResourceRegistry(stylingProfile);
    }

    /**
     * Used only when scoring styles: a resource in the profile's default style scores the same as
     * one in the built-in style.
     */
    private final StylingProfile stylingProfile;

    /**
     * All the resources which can possibly be added, indexed by resource name.
     */
    private final SetMultimap<String, Resource> available;

    /**
     * The resources which have actually been requested and selected, indexed by
     * resource name.
     */
    private final Map<String, Selection> selected;

    /**
     * Cached result of computeSortedEntries. A null value means stale: doAddResource clears it
     * after each completed add, and getSortedEntries rebuilds it on the next call.
     */
    @Nullable
    private List<Entry> sortedEntries = null;

    private ResourceRegistry(StylingProfile stylingProfile) {
        this.stylingProfile = Preconditions.checkNotNull(stylingProfile);
        available = HashMultimap.create();
        selected = Maps.newHashMap();
    }

    public void addAll(Collection<Reference> references,
            Map<String, Resource> availableResources) throws ResourceException {
        addAll(references, ImmutableMap.<String, Object>of(), availableResources);
    }

    /**
     * References are added one at a time with the same metadata. If one fails, the references
     * added before it stay registered, because each add changes the registry's state directly.
     */
    public void addAll(Collection<Reference> references,
            Map<String, Object> metadata,
            Map<String, Resource> availableResources) throws ResourceException {
        Preconditions.checkNotNull(references);
        Preconditions.checkNotNull(metadata);
        Preconditions.checkNotNull(availableResources);
        for (Reference reference : references) {
            doAddResource(reference, metadata, ImmutableSet.<Resource> of(),
                    availableResources);
        }
    }

    public void add(Reference reference, Map<String, Resource> availableResources)
            throws ResourceException {
        add(reference, ImmutableMap.<String, Object>of(), availableResources);
    }

    public void add(Reference reference, Map<String, Object> metadata,
            Map<String, Resource> availableResources) throws ResourceException {
        Preconditions.checkNotNull(reference);
        Preconditions.checkNotNull(metadata);
        Preconditions.checkNotNull(availableResources);
        doAddResource(reference, metadata, ImmutableSet.<Resource> of(),
                availableResources);
    }

    /**
     * Resolves the reference, registers the resource, recursively adds its requirements, and then
     * merges the reference into the selection for that resource name. parentResources is the chain
     * of resources that led here, and is empty for a top-level add.
     */
    private void doAddResource(Reference reference,
            Map<String, Object> metadata, Set<Resource> parentResources,
            Map<String, Resource> availableResources) throws ResourceException {
        assert reference != null;
        assert metadata != null;
        assert parentResources != null;
        assert availableResources != null;
        Resource resource;
        try {
            // A resolution failure is thrown again with a new message that names the resources
            // which indirectly required this one.
            resource = reference.findResources(availableResources);
        } catch (ResourceException e) {
            StringBuilder s = new StringBuilder();
            s.append("Found no resource matching '");
            s.append(reference);
            s.append("'");
            if (!parentResources.isEmpty()) {
                s.append(", which is indirectly required by ");
                s.append(parentResources);
            }
            throw new ResourceException(s.toString());
        }
        // For example, if A requires B and B requires A, then resolving A inside B sees parents
        // {A, B}. This throws here instead of recursing forever.
        if (parentResources.contains(resource)) {
            throw new ResourceException(
                    "Found loop of resource requirements: " + parentResources);
        }

        String name = resource.getName();
        // Because available is a set multimap, adding the same resource twice keeps only one copy,
        // while other versions or styles under the same name pile up as candidates for
        // selectResource.
        available.put(name, resource);
        // Process resource requirements
        for (Reference require : resource.getRequires()) {
            // A new set is built for each requirement, so a requirement's parents are only its own
            // ancestors and never its siblings.
            Set<Resource> nextParentResources = ImmutableSet.<Resource> builder()
                    .addAll(parentResources).add(resource).build();
            doAddResource(require, metadata, nextParentResources,
                    availableResources);
        }

        // Choose the resource which is most compatible with other required
        // resources
        if (selected.containsKey(name)) {
            Selection existingSelection = selected.get(name);
            // If the new reference accepts the resource already chosen, and the newly found
            // resource does not rank above it, the old choice stays and only gains this reference
            // and metadata. Otherwise every candidate is checked again.
            if (reference.matches(existingSelection.resource)) {
                // Two distinct resources never compare equal, because ties end in an arbitrary
                // ordering. So max returns the existing resource only when it ranks higher or is
                // the same instance.
                if (RESOURCE_ORDERING.max(resource,
                        existingSelection.resource) == existingSelection.resource) {
                    // Keep the selected resource, but add its references and
                    // metadata
                    existingSelection.references.add(reference);
                    existingSelection.metadata
                            .putAll(Multimaps.forMap(metadata));
                } else {
                    // The new resource ranks higher, so the choice is redone among all candidates
                    // that every reference so far accepts. The result may still be the old
                    // resource.
                    Selection newSelection = selectResource(reference, metadata,
                            existingSelection, parentResources);
                    selected.put(name, newSelection);
                }
            } else {
                // The new reference rejects the current choice. A candidate must satisfy both the
                // old references and the new one, or selectResource throws.
                Selection newSelection = selectResource(reference, metadata,
                        existingSelection, parentResources);
                selected.put(name, newSelection);
            }
        } else {
            Selection newSelection = selectResource(reference, metadata, null,
                    parentResources);
            selected.put(name, newSelection);
        }
        sortedEntries = null;
    }

    /**
     * Keeps the candidates under the reference's name that the new reference and every earlier
     * reference accept, and takes the highest by RESOURCE_ORDERING. It throws a ResourceException
     * listing all those references when nothing is left.
     */
    private Selection selectResource(Reference newReference,
            Map<String, Object> newMetadata,
            @Nullable Selection oldSelection, Set<Resource> parentResources)
            throws ResourceException {
        assert newReference != null;
        assert newMetadata != null;
        assert parentResources != null;
        // The candidates are copied into a new list, so removing them through the iterator below
        // leaves the available multimap unchanged.
        List<Resource> resources = available.containsKey(newReference.getName())
                ? Lists.newArrayList(
                        available.get(newReference.getName()))
                : ImmutableList.<Resource> of();
        for (Iterator<Resource> iter = resources.iterator(); iter.hasNext();) {
            Resource resource = iter.next();
            boolean matchesAll = true;
            if (!newReference.matches(resource)) {
                matchesAll = false;
            } else if (oldSelection != null) {
                // The labelled break stops checking as soon as one earlier reference rejects the
                // candidate.
                nested: for (Reference oldReference : oldSelection.references) {
                    if (!oldReference.matches(resource)) {
                        matchesAll = false;
                        break nested;
                    }
                }
            }
            if (!matchesAll) {
                iter.remove();
            }
        }
        
        if (resources.isEmpty()) {
            StringBuilder s = new StringBuilder();
            s.append("Requirement for '");
            s.append(newReference);
            s.append("'");
            if (!parentResources.isEmpty()) {
                s.append(", which is indirectly required by ");
                s.append(parentResources);
                s.append(",");
            }
            s.append(" cannot be satisfied ");
            if (oldSelection != null) {
                s.append(" along with requirements for ");
                s.append(oldSelection.references);
            }
            throw new ResourceException(s.toString());
        }
        Resource resource;
        // Several survivors are resolved by the ordering: the highest name, then version, then
        // style.
        if (resources.size() > 1) {
            resource = RESOURCE_ORDERING.max(resources);
        } else {
            resource = Iterables.getOnlyElement(resources);
        }
        Selection selection = new Selection(resource, newReference, newMetadata);
        // The old references and metadata are carried over. This keeps every earlier constraint in
        // force for later adds and joins the metadata values.
        if (oldSelection != null) {
            selection.references.addAll(oldSelection.references);
            selection.metadata.putAll(oldSelection.metadata);
        }
        return selection;
    }

    /**
     * Compares by name, then by version, where a present version ranks above a missing one and two
     * present versions use their own compareTo, then by style score. Because the score is r1 minus
     * r2, a resource whose style is neither built-in nor the profile default (score 1) ranks above
     * one that is (score 0).
     */
    private final Ordering<Resource> RESOURCE_ORDERING = Ordering
            .from(new Comparator<Resource>() {
                @Override
                public int compare(Resource r1, Resource r2) {
                    int c = (r1.getName().compareTo(r2.getName()));
                    if ((c != 0)) {
                        return c;
                    }
                    if ((r1.getVersion() != null)
                            && (r2.getVersion() == null)) {
                        return 1;
                    }
                    if ((r1.getVersion() == null)
                            && (r2.getVersion() != null)) {
                        return -1;
                    }
                    if ((r1.getVersion() != null)
                            && (r2.getVersion() != null)) {
                        c = (r1.getVersion().compareTo(r2.getVersion()));
                        if ((c != 0)) {
                            return c;
                        }
                    }
                    c = (getStyleScore(r1.getStyle())
                            - getStyleScore(r2.getStyle()));
                    if ((c != 0)) {
                        return c;
                    }
                    // Only the same instance compares as 0. Other ties get an order that is
                    // unspecified but stays consistent for the life of the JVM, so max always has
                    // a single answer.
                    return Ordering.arbitrary().compare(r1, r2);
                }

                // Style must not be null. It returns 0 for the built-in style or the profile's
                // default style and 1 for any other, so "custom" minus default gives 1 - 0 = 1.
                private int getStyleScore(String style) {
                    assert style != null;
                    if (Constants.BUILTIN_STYLE.equals(style)
                            || stylingProfile.getDefaultStyle().equals(style)) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

    /**
     * A read-only view of one selected resource, together with every reference that requested it
     * and the metadata merged from those requests.
     */
    public interface Entry {
        Resource getResource();

        Set<Reference> getReferences();

        Set<Object> getMetadataValues(String key);
    }

    /**
     * Mutable: doAddResource adds references and metadata in place when a new request accepts the
     * resource already chosen.
     */
    private static final class Selection implements Entry {
        final Resource resource;
        final Set<Reference> references;
        final SetMultimap<String, Object> metadata;

        Selection(Resource resource, Reference initialReference,
                Map<String, Object> initialMetadata) {
            assert resource != null;
            this.resource = resource;
            this.references = Sets.newHashSet(initialReference);
            // Metadata is held as a multimap, so merging adds values instead of replacing them.
            // For example, adds with {"k": a} and then {"k": b} give {a, b} for "k".
            this.metadata = HashMultimap
                    .create(Multimaps.forMap(initialMetadata));
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append(resource);
            s.append(" requested as ");
            s.append(references);
            if (!metadata.isEmpty()) {
                s.append(" (metadata ");
                s.append(metadata);
                s.append(")");
            }
            return s.toString();
        }

        @Override
        public Resource getResource() {
            return resource;
        }

        @Override
        public Set<Reference> getReferences() {
            // The unmodifiable view still shows references merged later.
            return Collections.unmodifiableSet(references);
        }

        @Override
        public Set<Object> getMetadataValues(String key) {
            Preconditions.checkNotNull(key);
            if (metadata.containsKey(key)) {
                return Collections.unmodifiableSet(metadata.get(key));
            } else {
                return ImmutableSet.<Object> of();
            }
        }
    }

    /**
     * Returns the live values of the selection map, with the double cast treating each Selection
     * as an Entry. Iteration follows hash order, not the dependency order.
     */
    public Collection<Entry> getEntries() {
        Collection<Entry> entries = (Collection<Entry>) (Collection<?>) selected
                .values();
        return entries;
    }

    /**
     * Computed lazily and cached until the next add clears sortedEntries.
     */
    public synchronized List<Entry> getSortedEntries() {
        if (sortedEntries == null) {
            sortedEntries = computeSortedEntries();
        }
        return sortedEntries;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("resources", selected)
                .toString();
    }

    /**
     * Computes a list of entries sorted on a topological basis, as of
     * {@link TopologicalSorter}.
     */
    private List<Entry> computeSortedEntries() {
        // The nodes map keeps one SelectionNode per selection, so a shared requirement becomes a
        // single node. This matters because nodes compare by identity in the sorter's sets.
        Map<Selection, SelectionNode> nodes = Maps.newHashMap();
        Collection<SelectionNode> graph = Lists.newArrayList();
        // Convert requirements in the registry into a dependency graph
        for (Selection selection : selected.values()) {
            graph.add(getSelectionNode(selection, nodes));
        }

        // Sort it
        TopologicalSorter<SelectionNode> sorter = new TopologicalSorter<SelectionNode>(
                graph);
        try {
            // A loop reported by the sorter is turned into a RuntimeException that lists the
            // resources involved.
            sorter.sort();
        } catch (TopologicalSorter.LoopException e) {
            List<Resource> loop = Lists.newArrayList();
            for (TopologicalSorter.Node<?> n : e.getNodes()) {
                loop.add(((SelectionNode) n).selection.resource);
            }
            throw new RuntimeException("Resource loop found: " + loop);
        }

        // Convert the list of nodes into a list of entries
        ImmutableList.Builder<Entry> entries = ImmutableList.builder();
        // In the sorted order, each selection comes after every selection it requires.
        for (SelectionNode n : sorter.getSorted()) {
            entries.add(n.selection);
        }
        return entries.build();
    }

    private SelectionNode getSelectionNode(Selection selection,
            Map<Selection, SelectionNode> nodes) {
        return getSelectionNode(selection, nodes, ImmutableSet.<Selection> of());
    }

    /**
     * Builds the node for a selection and, recursively, for each selection its requirements point
     * to. A requirement must point to the current selection under its name, and that selection
     * must still match, or this throws.
     */
    private SelectionNode getSelectionNode(Selection selection,
            Map<Selection, SelectionNode> nodes, Set<Selection> visitedSelections) {
        assert selection != null;
        assert nodes != null;
        assert visitedSelections != null;
        if (visitedSelections.contains(selection)) {
            throw new RuntimeException("Resource loop found");
        }
        // visitedSelections holds only the current path, and a new set is built per call, so a
        // shared requirement reached through two branches is not mistaken for a loop.
        visitedSelections = ImmutableSet.<Selection> builder()
                .addAll(visitedSelections).add(selection).build();

        // A node already built is reused along with its predecessors.
        SelectionNode node = nodes.get(selection);
        if (node == null) {
            ImmutableSet.Builder<SelectionNode> predecessors = ImmutableSet
                    .builder();
            for (Reference ref : selection.resource.getRequires()) {
                Selection requiredSelection = selected.get(ref.getName());
                if (requiredSelection == null
                        || !ref.matches(requiredSelection.resource)) {
                    throw new RuntimeException(
                            "Selected resource for " + ref + " not found or not valid");
                }
                predecessors.add(getSelectionNode(requiredSelection, nodes, visitedSelections));
            }
            node = new SelectionNode(selection, predecessors.build());
            nodes.put(selection, node);
            return node;
        } else {
            return node;
        }
    }

    /**
     * Adapts a selection to the sorter's graph. Its predecessors are the nodes of the selections
     * it requires, and equality is by identity.
     */
    private static final class SelectionNode
            implements TopologicalSorter.Node<SelectionNode> {
        final Selection selection;
        final Set<SelectionNode> predecessors;

        SelectionNode(Selection selection, Set<SelectionNode> predecessors) {
            assert selection != null;
            this.selection = selection;
            // The predecessors are copied into an immutable set, so the node's edges cannot change
            // after it is built.
            this.predecessors = ImmutableSet.copyOf(predecessors);
        }

        @Override
        public Collection<SelectionNode> getPredecessors() {
            return predecessors;
        }
    }

}
