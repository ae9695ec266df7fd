/*
 * Checks how the data mapping turns domain model elements into Java package, class and field names
 * for old-web, module, new-web and mobile projects. Each test loads a model with
 * TestModels.explorer, takes its dataMapping() view and compares the names it returns with fixed
 * strings. The expected strings are the only statement of the naming rules in these tests, so a
 * change to the mapping must be matched here. Set, auxiliary and association class names and role
 * field names are checked on mobile models only.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.domain.ClassInfo;
import com.cyderex.model.query.mobile.DataMappingExplorer;
import com.cyderex.model.query.mobile.MobileExplorer;

/**
 * Java naming of classes, packages and fields (e.dataMapping()) in old-web, new-web and
 * mobile models.
 */
public class DataMappingNamesTest {

  @Test
  public void javaNamingOfClassesPackagesAndFields() throws Exception {
    Explorer oldWeb = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
    AbstractDataMappingExplorer<?> mapping = oldWeb.dataMapping();
    assertEquals("com.acme.store", mapping.getPackageName());
    // getName is the fully qualified name under the mapping's root package, here with a catalog
    // sub-package, while getMappedName is the bare class name Product.
    ClassInfo product = mapping.getClassInfo(oldWeb.getById("cls4"));
    assertEquals("com.acme.store.catalog.Product", product.getName());
    assertEquals("Product", product.getMappedName());
    assertEquals("VIPCustomer", mapping.getClassName(oldWeb.getById("cls3")));
    assertEquals("birthDate", mapping.getFieldName(oldWeb.getById("att3")));
    // A field name can be looked up by an attribute expression id instead of an element: the id
    // for sum(as1r1.att5) maps to sum_orders_total, joining the aggregate, the role name orders
    // and the attribute name total with underscores.
    assertEquals("sum_orders_total", mapping.getFieldName("sum$as1r1$att5"));
    // The script calls the mapping functions by bare name on the same explorer, with no variables,
    // and joins the qualified class name of cls3 to the field name of role as1r1.
    assertEquals("com.acme.store.VIPCustomer/orders", oldWeb.evaluateScript(
        "getClassInfo(getById('cls3')).name + '/' + getFieldName(getById('as1r1'))",
        ImmutableMap.<String, Object>of()));

    MobileExplorer mobile = TestModels.explorer(ProjectType.MOBILE, "mobile/project.xml").asMobile();
    DataMappingExplorer mobileMapping = mobile.dataMapping();
    // On mobile, getMappedName keeps the data. prefix; set classes append Set to the class name
    // and auxiliary set classes append __Aux after that.
    assertEquals("data.Customer", mobileMapping.getClassInfo(mobile.getById("cls1")).getMappedName());
    assertEquals("data.CustomerSet", mobileMapping.getSetClassInfo(mobile.getById("cls1")).getName());
    assertEquals("data.CustomerSet__Aux", mobileMapping.getAuxiliarySetClassInfo(mobile.getById("cls1")).getName());
    assertEquals("data.CustomerVisits__Aux",
        mobileMapping.getAssociationAuxiliaryClassInfo(mobile.getById("as1")).getName());
  }

  @Test
  public void packagesFollowOwnerProjectsAndProjectType() {
    Explorer shop = TestModels.explorer(ProjectType.WEBPROJECT, "domainmodels/domain.xml");
    AbstractDataMappingExplorer<?> mapping = shop.dataMapping();
    // no packageName: the old-web default; owner "ext" differs from dataModelProjectId
    assertEquals("com.cyderex.webapp", mapping.getPackageName());
    // A class package puts its owner and nested package names after the root: D resolves to
    // ext.salesstuff.inner below com.cyderex.webapp, while E resolves to com.cyderex.webapp.own.
    assertEquals("com.cyderex.webapp.ext.salesstuff.inner", mapping.getPackageName(shop.getById("D")));
    assertEquals("com.cyderex.webapp.own", mapping.getPackageName(shop.getById("E")));
    ClassInfo line = mapping.getClassInfo(shop.getById("D"));
    assertEquals("com.cyderex.webapp.ext.salesstuff.inner.OrderLine", line.getMappedName());

    // module projects add the project id, unless an owner project is named
    Explorer module = TestModels.explorer(ProjectType.MODULE, "domainmodels/domain.xml");
    // Loaded as a module, the same model gives shop after the root for the project and for class
    // A, while E keeps the package it had in the web project.
    assertEquals("com.cyderex.webapp.shop", module.dataMapping().getPackageName());
    assertEquals("com.cyderex.webapp.shop", module.dataMapping().getPackageName(module.getById("A")));
    assertEquals("com.cyderex.webapp.own", module.dataMapping().getPackageName(module.getById("E")));
  }

  @Test
  public void newWebNamesUseTheGivenPackage() {
    // the new-web mapping has no default package: the domain model's packageName must do
    Explorer newWeb = TestModels.explorer(ProjectType.WEB, "newweb/project.xml");
    assertEquals("com.acme.portal", newWeb.dataMapping().getPackageName());
    // The class name Ticket goes straight after the model's own packageName.
    assertEquals("com.acme.portal.Ticket", newWeb.dataMapping().getClassInfo(newWeb.getById("cls1")).getName());
  }

  @Test
  public void mobileFieldNamesAreCamelCasedAndEscaped() {
    MobileExplorer mobile = TestModels.explorer(ProjectType.MOBILE, "domainmodels/mobile.xml").asMobile();
    DataMappingExplorer mapping = mobile.dataMapping();
    assertEquals("fullName", mapping.getFieldName(mobile.getById("cName")));
    // cName is read in camel case as fullName, while cYield is given a leading underscore.
    assertEquals("_yield", mapping.getFieldName(mobile.getById("cYield")));
    assertEquals("data.CustomerOrdersSet", mapping.getAssociationSetClassInfo(mobile.getById("asCO")).getName());
    // a self association tells its two roles apart
    assertEquals("customer_1", mapping.getAssociationRoleFieldName(mobile.getById("rRef1")));
    assertEquals("customer_2", mapping.getAssociationRoleFieldName(mobile.getById("rRef2")));
    // A role of an association that is not a self association keeps its plain name, with no _1 or
    // _2 suffix.
    assertEquals("customer", mapping.getAssociationRoleFieldName(mobile.getById("rOrders")));
  }
}
