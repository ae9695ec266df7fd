/*
 * Builds an immutable snapshot of database metadata from an XML element. It holds schema names,
 * tables keyed by a qualified "schema.name", views as a subset of those tables, qualified sequence
 * names and a partial-refresh flag. The name lookups reject null with a NullPointerException and
 * unknown names with an IllegalArgumentException, so they never return null. Each `TableInfo`
 * holds its column elements keyed by name along with the names of its auto-increment columns.
 */
package com.cyderex.model.query.webold.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.ElementNames;

import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

public final class DatabaseInfo {
  
  private final Set<String> schemaNames;
  private final Map<String, TableInfo> tables;
  private final Map<String, TableInfo> views;
  private final Set<String> sequenceNames;
  private final boolean partial;
  
  /**
   * The map builders throw on duplicate keys, so two tables with the same qualified name make
   * construction fail. Schema names are deduplicated instead, and a schema element without a name
   * attribute makes the set builder throw.
   */
  public DatabaseInfo(Element metaData) {
    Preconditions.checkNotNull(metaData);
    final ImmutableSet.Builder<String> schemaNames = ImmutableSet.builder();
    for (Element schema : Elements.elementIterable(metaData, ElementNames.TEMP_SCHEMA)) {
      schemaNames.add(schema.attributeValue("name"));
    }
    this.schemaNames = schemaNames.build();
    ImmutableMap.Builder<String, TableInfo> tables = ImmutableMap.builder();
    ImmutableMap.Builder<String, TableInfo> views = ImmutableMap.builder();
    for (Element table : Elements.elementIterable(metaData, ElementNames.TEMP_TABLE)) {
      final TableInfo tableInfo = new TableInfo(table);
      // Every table element, views included, goes into `tables`, so `getTableNames()` also lists
      // view names.
      tables.put(tableInfo.getQualifiedName(), tableInfo);
      if (tableInfo.isView()) {
        views.put(tableInfo.getQualifiedName(), tableInfo);
      }
    }
    this.tables = tables.build();
    this.views = views.build();
    ImmutableSet.Builder<String> sequenceNames = ImmutableSet.builder();
    for (Element sequence : Elements.elements(metaData, ElementNames.TEMP_SEQUENCE)) {
      sequenceNames.add(computeQualifiedName(sequence));
    }
    this.sequenceNames = sequenceNames.build();
    // Partial is true only when `partialRefresh` is exactly "true"; a missing attribute yields
    // false.
    this.partial = "true".equals(metaData.attributeValue("partialRefresh"));
  }
  
  public Set<String> getSchemaNames() {
    return schemaNames;
  }

  /**
   * The key set keeps the order in which the table elements appear.
   */
  public Set<String> getTableNames() {
    return tables.keySet();
  }
  
  public TableInfo getTable(String qualifiedName) {
    Preconditions.checkNotNull(qualifiedName);
    final TableInfo tableInfo = tables.get(qualifiedName);
    Preconditions.checkArgument(tableInfo != null, "Invalid table name '%s'", qualifiedName);
    return tableInfo;
  }

  public Set<String> getViewNames() {
    return views.keySet();
  }

  /**
   * Looks only in the view map, so the name of a plain table fails here even though `getTable`
   * accepts it.
   */
  public TableInfo getView(String qualifiedName) {
    Preconditions.checkNotNull(qualifiedName);
    final TableInfo tableInfo = views.get(qualifiedName);
    Preconditions.checkArgument(tableInfo != null, "Invalid view name '%s'", qualifiedName);
    return tableInfo;
  }
  
  public Set<String> getSequenceNames() {
    return sequenceNames;
  }
  
  public boolean isPartial() {
    return partial;
  }

  /**
   * The constructor is private, so only the enclosing `DatabaseInfo` creates instances.
   */
  public final class TableInfo {
    private final String qualifiedName;
    private final boolean view;
    private final Map<String, Element> columns;
    private final Set<String> autoIncrementColumnNames;
    
    private TableInfo(Element table) {
      this.qualifiedName = computeQualifiedName(table);
      final ImmutableMap.Builder<String, Element> columns = ImmutableMap.builder();
      ImmutableSet.Builder<String> autoIncrementColumnNames = ImmutableSet.builder();
      for (Element column : Elements.elementIterable(table, ElementNames.TEMP_COLUMN)) {
        final String name = column.attributeValue("name");
        // A repeated column name makes the build below throw, and a column element without a name
        // attribute fails on its null key.
        columns.put(name, column);
        if ("true".equals(column.attributeValue("autoIncrement"))) {
          autoIncrementColumnNames.add(name);
        }
      }
      this.columns = columns.build();
      this.autoIncrementColumnNames = autoIncrementColumnNames.build();
      // Only a type of exactly "VIEW" marks a view; any other value, or a missing type, counts as
      // a table.
      this.view = "VIEW".equals(table.attributeValue("type"));
    }
    
    public String getQualifiedName() {
      return qualifiedName;
    }
    
    public boolean isView() {
      return view;
    }
    
    public Set<String> getColumnNames() {
      return columns.keySet();
    }
    
    public Set<String> getAutoIncrementColumnNames() {
      return autoIncrementColumnNames;
    }
    
    /**
     * Returns the raw column element; an unknown name throws IllegalArgumentException rather than
     * returning null.
     */
    public Element getColumn(String name) {
      Preconditions.checkNotNull(name);
      final Element column = columns.get(name);
      Preconditions.checkArgument(column != null, "Invalid column name '%s'", name);
      return column;
    }
    
  }

  /**
   * A missing schema leaves an empty prefix, so name "ORDERS" with no schema gives ".ORDERS",
   * while schema "APP" gives "APP.ORDERS".
   */
  private static String computeQualifiedName(Element element) {
    return element.attributeValue("schema", "") + "." + element.attributeValue("name");
  }

}
