/*
 * Tests the old-web relational mapping queries on two models: the old-web sample and
 * domainmodels/domain.xml. The checks cover mapping validity per kind of element, derived
 * elements, schemas, alive and weak association roles, database metadata, the data types
 * compatible with JDBC type codes, and blob or clob columns. Lookups of database type
 * configuration are checked both with and without a configuration file. Lookups that get a wrong
 * argument throw IllegalArgumentException.
 */
package com.cyderex.model.query.webold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.cyderex.model.ProjectType;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.query.TestModels;
import com.cyderex.model.query.cache.CacheInitializationException;
import com.cyderex.model.query.webold.domain.DatabaseInfo;

/**
 * Old-web relational mapping and database type configuration, on the old-web
 * sample and on domainmodels/domain.xml.
 */
public class DataMappingExplorerTest {

  /**
   * JUnit 4 creates a new test instance for each test method, so each test gets its own freshly
   * built explorers.
   */
  private final OldWebExplorer sample = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml")
      .asOldWeb();
  private final OldWebExplorer shop = TestModels.explorer(ProjectType.WEBPROJECT, "domainmodels/domain.xml").asOldWeb();

  /**
   * Maps each id to its isValidMapping result; the linked map keeps argument order, so a failing
   * comparison prints entries in the same order as the expectation.
   */
  private Map<String, Boolean> valid(String... ids) {
    Map<String, Boolean> result = Maps.newLinkedHashMap();
    for (String id : ids) {
      result.put(id, shop.dataMapping().isValidMapping(shop.getById(id)));
    }
    return result;
  }

  @Test
  public void oldWebRelationalMapping() throws Exception {
    DataMappingExplorer mapping = sample.dataMapping();
    assertTrue(mapping.isValidMapping(sample.getById("cls3")));
    assertTrue(mapping.isValidMapping(sample.getById("as1r1")));
    // cls4 is the sample's invalid case, in contrast to cls3 just above.
    assertFalse(mapping.isValidMapping(sample.getById("cls4")));
    assertTrue(mapping.isDerived(sample.getById("att7")));
    assertTrue(mapping.isSimpleDerived(sample.getById("att7")));
    assertEquals(Optional.of("PUBLIC"), mapping.getSchema(sample.getById("att1")));
    assertTrue(mapping.isWeakRole(sample.getById("as1r1")));
    // the association shares the ORDERS table, and as1r2 joins on its key column
    assertFalse(mapping.isAliveRole(sample.getById("as1r1")));
    assertTrue(mapping.isAliveRole(sample.getById("as1r2")));
    DatabaseInfo db = mapping.getDatabaseInfo(sample.getById("db1")).get();
    // Database names are schema-qualified, such as PUBLIC.ORDER_VIEW, and views are reported apart
    // from tables.
    assertEquals(ImmutableSet.of("PUBLIC.ORDER_VIEW"), db.getViewNames());
    assertEquals(ImmutableSet.of("OID"), db.getTable("PUBLIC.ORDERS").getAutoIncrementColumnNames());
    assertEquals("PUBLIC", sample.evaluateScript("getSchema(getById('as1'))", ImmutableMap.<String, Object>of()));
  }

  @Test
  public void mappingChecksFollowEachKindOfElement() {
    Map<String, Boolean> expected = Maps.newLinkedHashMap();
    // classes: keys or join columns of the generalization; C has no join column, V repeats OID
    expected.putAll(ImmutableMap.of("A", true, "B", true, "C", false, "V", false, "D", false));
    expected.putAll(ImmutableMap.of("g1", true, "g2", false));
    // attributes: a derived one needs its table, a database blob needs no column
    expected.putAll(ImmutableMap.of("a1", true, "c1", false, "c3", true, "c5", false, "c6", true));
    // associations: equal join columns only for one-to-one between unrelated classes
    expected.putAll(ImmutableMap.of("asAD", true, "r1", true, "asAB", false, "asBE", true));
    // Passing the expected keys keeps both maps aligned; the 16 ids are checked in one assertion,
    // so a failure shows every mismatch together.
    assertEquals(expected, valid(expected.keySet().toArray(new String[0])));
  }

  @Test
  public void derivedElementsSchemasAndRoles() {
    DataMappingExplorer mapping = shop.dataMapping();
    assertTrue(mapping.isDerived(shop.getById("V")));
    assertFalse(mapping.isDerived(shop.getById("A")));
    assertTrue(mapping.isDerived(shop.getById("c6")));
    assertTrue(mapping.isDerived(shop.getById("asAB")));
    assertTrue(mapping.isDerived(shop.getById("r3")));
    assertFalse(mapping.isDerived(shop.getById("r1")));
    // r1 is neither derived nor simple-derived; isSimpleDerived is false here as well as
    // isDerived.
    assertFalse(mapping.isSimpleDerived(shop.getById("r1")));
    // own schema, database schema, ignored schema, no mapped element
    assertEquals(Optional.of("S9"), mapping.getSchema(shop.getById("b2")));
    assertEquals(Optional.of("S1"), mapping.getSchema(shop.getById("c6")));
    assertEquals(Optional.absent(), mapping.getSchema(shop.getById("E")));
    // p1 has no mapped element, so getSchema throws instead of returning absent the way it does
    // for E.
    try {
      mapping.getSchema(shop.getById("p1"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // a volatile end makes roles alive; many-to-many: the direct role is alive, the inverse weak
    assertTrue(mapping.isAliveRole(shop.getById("r1")));
    assertTrue(mapping.isAliveRole(shop.getById("r2")));
    assertTrue(mapping.isAliveRole(shop.getById("r5")));
    assertFalse(mapping.isWeakRole(shop.getById("r5")));
    // r6 is the inverse side of the many-to-many association, so it is weak and not alive, while
    // r5 is alive and not weak.
    assertFalse(mapping.isAliveRole(shop.getById("r6")));
    assertTrue(mapping.isWeakRole(shop.getById("r6")));
    assertFalse(mapping.isAliveRole(shop.getById("r3")));
    assertFalse(mapping.useOptimizedAssociationQuery());
  }

  @Test
  public void databaseInfoAndColumnTypes() {
    DataMappingExplorer mapping = shop.dataMapping();
    // The shop model's db1 carries no database metadata, so the result is absent, while the
    // sample's db1 has it.
    assertFalse(mapping.getDatabaseInfo(shop.getById("db1")).isPresent());
    DatabaseInfo db = sample.dataMapping().getDatabaseInfo(sample.getById("db1")).get();
    assertEquals(ImmutableSet.of("PUBLIC"), db.getSchemaNames());
    assertEquals(ImmutableSet.of("PUBLIC.SEQ_ORDER"), db.getSequenceNames());
    // The view name also appears among the table names, yet getView on a plain table below still
    // throws.
    assertTrue(db.getTableNames().contains("PUBLIC.ORDER_VIEW"));
    assertFalse(db.isPartial());
    // getColumn returns the column as a dom4j element, so its attributes are read directly.
    assertEquals("NAME", db.getTable("PUBLIC.CUSTOMER").getColumn("NAME").attributeValue("name"));
    try {
      db.getView("PUBLIC.CUSTOMER");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // The compatible types come back as an ordered list; DATE maps to four data types, and ARRAY
    // maps only to STRING.
    assertEquals(Arrays.asList(DataType.DATE, DataType.STRING, DataType.TEXT, DataType.TIMESTAMP),
        mapping.getCompatibleDataTypes(Types.DATE));
    assertEquals(Arrays.asList(DataType.STRING), mapping.getCompatibleDataTypes(Types.ARRAY));
    try {
      // A JDBC type code that the method does not know is rejected with IllegalArgumentException,
      // not an empty list.
      mapping.getCompatibleDataTypes(-12345);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertTrue(mapping.isBLOB(shop.getById("c3")));
    assertTrue(mapping.isCLOB(shop.getById("c4")));
    assertFalse(mapping.isCLOB(shop.getById("c5")));
  }

  @Test
  public void databaseTypeConfiguration() throws Exception {
    // Only an explorer built with databaseConfiguration can answer databaseTypes; each
    // configuration is a dom4j element looked up by its name.
    OldWebExplorer explorer = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .databaseConfiguration(TestModels.resource("oldweb/dbtypes.xml")).build().getExplorer().asOldWeb();
    Element hsqldb = explorer.databaseTypes().getConfiguration("HSQLDB");
    assertEquals("org.hsqldb.jdbcDriver", hsqldb.attributeValue("driver"));
    assertEquals("PostgreSQL", explorer.databaseTypes().getConfiguration("PostgreSQL").attributeValue("name"));
    try {
      explorer.databaseTypes().getConfiguration("Oracle");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // The sample was built without a database configuration, so the lookup fails with
      // CacheInitializationException, whose cause is an IllegalStateException.
      sample.databaseTypes().getConfiguration("HSQLDB");
      fail();
    } catch (CacheInitializationException expected) {
      assertTrue(expected.getCause() instanceof IllegalStateException);
    }
  }
}
