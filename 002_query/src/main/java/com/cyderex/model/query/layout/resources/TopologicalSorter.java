package com.cyderex.model.query.layout.resources;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Computes the linear ordering of a directed graph.
 * <p>
 * Given a {@code Collection} of {@link Node}s, the class {@link #sort()}s them
 * in such a way that each node comes after all of its predecessors.
 * <p>
 * Instances of this class are not thread safe. Calling {@link #sort()} more
 * than once is supported, in case the graph is changed to get a new order.
 */
final class TopologicalSorter<E extends TopologicalSorter.Node<E>> {

    private final Collection<E> graph;
    private final Set<E> sorted = Sets.newLinkedHashSet();
    private final Set<E> visited = Sets.newHashSet();

    public TopologicalSorter(Collection<E> graph) {
        this.graph = Preconditions.checkNotNull(graph);
    }

    /**
     * Sorts the graph. The result is available through {@link #getSorted()}.
     * Throws a {@link LoopException} if a loop is found.
     * 
     * @see #getSorted()
     */
    public void sort() {
        // Clearing both sets lets sort run again on the same instance, for instance after the
        // graph changes.
        init();
        for (E n : graph) {
            visit(n, Sets.<E> newLinkedHashSet());
        }
    }

    private void init() {
        sorted.clear();
        visited.clear();
    }

    /**
     * Depth-first visit that emits predecessors before the node itself. visited spans the whole
     * sort; visitedInStack is copied per branch so it holds only the current path. A node already
     * on the path signals a loop.
     */
    private void visit(E n, Set<E> visitedInStack) {
        // A node visited earlier on another path is visited again rather than skipped; since
        // sorted is a linked set, the repeat add keeps its first position.
        if (visited.contains(n) && visitedInStack.contains(n)) {
            throw new LoopException(visitedInStack, n);
        }
        visited.add(n);
        visitedInStack.add(n);

        for (E n1 : n.getPredecessors()) {
            visit(n1, Sets.newLinkedHashSet(visitedInStack));
        }
        sorted.add(n);
    }

   /**
     * Returns the nodes in the graph that have been sorted so far. E.g. if the
     * graph was completely sorted, it will return all nodes.
     */
    public List<E> getSorted() {
        return Lists.newArrayList(sorted);
    }

    public static class LoopException extends RuntimeException {

        private static final long serialVersionUID = -7839685468873729993L;
        private final List<Node<?>> nodes;

        /**
         * The reported nodes list the path followed by the node that closes the loop, so a loop
         * through A and B reads [A, B, A].
         */
        LoopException(Set<? extends Node<?>> nodes, Node<?> nextNode) {
            this.nodes = ImmutableList.<Node<?>> builder().addAll(nodes).add(nextNode).build();
        }



        @Override
        public String getMessage() {
            return "Loop found: " + nodes;
        }
        
        public List<Node<?>> getNodes() {
            return nodes;
        }
    }

    interface Node<T extends Node<T>> {
        Collection<T> getPredecessors();
    }
}
