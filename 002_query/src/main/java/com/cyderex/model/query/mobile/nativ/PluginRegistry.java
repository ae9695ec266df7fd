/*
 * Collects plugin instance requests and keeps one selected request per plugin id: the greatest
 * under PLUGIN_ORDERING, which is the highest version. Adds are synchronized and update the
 * selection immediately, and they drop a cached sorted list. Reads rebuild that list on demand and
 * return it sorted by id, or as a view that maps each request to its instance.
 */
package com.cyderex.model.query.mobile.nativ;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public final class PluginRegistry {

  /**
   * All requests per plugin id. The set semantics rely on request equality, which is identity
   * because PluginInstanceRequest does not override equals.
   */
  private final SetMultimap<String, PluginInstanceRequest> requested;
  /**
   * The current winner per plugin id, recomputed on each successful add.
   */
  private final Map<String, PluginInstanceRequest> selected;

  public static PluginRegistry create() {
    return new PluginRegistry();
  }

  /**
   * Selected requests sorted by PLUGIN_ORDERING. Null means stale; it is read and written only
   * under this registry's lock.
   */
  private @Nullable List<PluginInstanceRequest> sortedSelections = null;

  private PluginRegistry() {
    requested = HashMultimap.create();
    selected = Maps.newHashMap();
  }

  public void add(PluginInstance instance) {
    doAdd(new PluginInstanceRequest(instance));
  }

  public void add(PluginInstanceRequest request) {
    doAdd(request);
  }

  public void addAll(Iterable<PluginInstanceRequest> requests) {
    for (PluginInstanceRequest request : requests) {
      doAdd(request);
    }
  }

  private synchronized void doAdd(PluginInstanceRequest request) {
    checkNotNull(request);
    PluginInstance instance = request.getInstance();
    String pluginId = instance.getPluginId();
    // Re-adding the same request object returns false. In that case the selection and the cache
    // are left untouched.
    boolean changed = requested.put(pluginId, request);
    if (!changed) {
      return;
    }
    // the request with the highest version is selected for each plugin
    PluginInstanceRequest newSelection =
        PLUGIN_ORDERING.max(requested.get(pluginId));
    selected.put(pluginId, newSelection);
    // Clears the cache so the next read sorts the new selection.
    sortedSelections = null;
  }

  public synchronized Collection<PluginInstanceRequest> getSelected() {
    return getSortedSelections();
  }

  public synchronized Collection<PluginInstance> getSelectedInstances() {
    // This is a lazy view over the current immutable list. Later adds replace the cache rather
    // than mutate it, so the view keeps the old snapshot.
    return Lists.transform(getSortedSelections(),
        new Function<PluginInstanceRequest, PluginInstance>() {

          @Override
          public PluginInstance apply(PluginInstanceRequest request) {
            return request.getInstance();
          }
        });
  }

  private List<PluginInstanceRequest> getSortedSelections() {
    if (sortedSelections == null) {
      sortedSelections = PLUGIN_ORDERING.immutableSortedCopy(selected.values());
    }
    return sortedSelections;
  }

  /**
   * Orders by plugin id, then by version. For example, for id "a" with versions 1.0 and 2.0, max
   * picks 2.0. The same ordering then sorts the selections by id.
   */
  private final Ordering<PluginInstanceRequest> PLUGIN_ORDERING =
      Ordering.from(new Comparator<PluginInstanceRequest>() {

        @Override
        public int compare(PluginInstanceRequest r1, PluginInstanceRequest r2) {
          PluginInstance p1 = r1.getInstance();
          PluginInstance p2 = r2.getInstance();
          int c = p1.getPluginId().compareTo(p2.getPluginId());
          if (c != 0) {
            return c;
          }
          c = p1.getPluginVersion().compareTo(p2.getPluginVersion());
          if (c != 0) {
            return c;
          }
          // For the same id and version on different instances, the order is arbitrary but
          // consistent within the run, so the selection does not follow the order of adds.
          return Ordering.arbitrary().compare(p1, p2);
        }
      });
}
