/*
 * Exercises the domain model view of an explorer: the class hierarchy, attributes and keys,
 * associations and roles, data types, attribute expressions and labels. The two fields hold the
 * old-web sample and the shop model, both loaded as web projects; JUnit makes a new test-class
 * instance for each test method, so every test works on freshly loaded models. Most checks call
 * DomainModelExplorer directly, and a few call the same functions by name through evaluateScript.
 * Lists are turned into id lists with TestModels.ids, so each expectation fixes both the contents
 * and the order.
 */
package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.domain.SpecialBehavior;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.domain.AttributeExpressionInfo;

/**
 * The domain model (e.domainModel()) on the old-web sample and on
 * domainmodels/domain.xml (hierarchy A > B > C, nested packages, composite and synthetic keys).
 */
public class DomainModelExplorerTest {

  /**
   * Empty binding map for scripts that need no variables.
   */
  private static final Map<String, Object> NO_VARIABLES = ImmutableMap.of();

  private final Explorer sample = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
  private final Explorer shop = TestModels.explorer(ProjectType.WEBPROJECT, "domainmodels/domain.xml");


  /**
   * Looks up an element of the shop model by its id.
   */
  private Element shop(String id) {
    return shop.getById(id);
  }

  @Test
  public void classesPackagesAndHierarchy() throws Exception {
    DomainModelExplorer domain = sample.domainModel();
    Element vip = sample.getById("cls3");
    // getSuperDomainClass returns an Optional holding the direct superclass, cls1 for cls3, while
    // the script walks up to the root class, named Customer.
    assertEquals("cls1", domain.getSuperDomainClass(vip).get().attributeValue("id"));
    assertEquals("Customer", sample.evaluateScript(
        "getTopSuperDomainClass(getById('cls3')).attributeValue('name')", NO_VARIABLES));
  }

  @Test
  public void hierarchyRunsFromTheRootAndSubClassesAreDirect() {
    DomainModelExplorer domain = shop.domainModel();
    // The hierarchy list runs from the root down to the class itself, so a root class gives a
    // one-element list that holds only itself.
    assertEquals(Arrays.asList("A", "B", "C"), ids(domain.getSuperDomainClassHierarchy(shop("C"))));
    assertEquals(Arrays.asList("A"), ids(domain.getSuperDomainClassHierarchy(shop("A"))));
    assertEquals("A", domain.getTopSuperDomainClass(shop("C")).attributeValue("id"));
    assertFalse(domain.getSuperDomainClass(shop("A")).isPresent());
    // Only direct subclasses are returned: C, a grandchild of A, is not listed.
    assertEquals(Arrays.asList("B"), ids(domain.getSubDomainClasses(shop("A"))));
  }

  @Test
  public void attributesKeysAndSpecialAttributes() throws Exception {
    DomainModelExplorer domain = sample.domainModel();
    Element vip = sample.getById("cls3");
    // cls3 reports att1 as its single key even though the attribute belongs to its superclass
    // cls1, as the type expressions below show.
    assertEquals("att1", domain.getKeyAttribute(vip).get().attributeValue("id"));
    assertTrue(domain.isWritableAttribute(sample.getById("att2")));
    // Scripts return boxed values, so the result is compared with Boolean.TRUE.
    assertEquals(Boolean.TRUE, sample.evaluateScript("isChangeableAttribute(getById('att2'))", NO_VARIABLES));
  }

  @Test
  public void keysComeFromTheRootAndSpecialBehaviorsConstrainAttributes() {
    DomainModelExplorer domain = shop.domainModel();
    // inherited attributes first, the synthetic owner attribute a3 left out
    assertEquals(Arrays.asList("a2", "a1", "a4", "b1", "b2", "c1", "c2", "c3", "c4", "c5", "c6"),
        ids(domain.getAttributes(shop("C"))));
    // getKeyAttributes leaves out the synthetic a3 and getAllKeyAttributes includes it; both list
    // a1 before a2, although the attribute list above has a2 first.
    assertEquals(Arrays.asList("a1", "a2"), ids(domain.getKeyAttributes(shop("C"))));
    assertEquals(Arrays.asList("a1", "a2", "a3"), ids(domain.getAllKeyAttributes(shop("C"))));
    // With two key attributes there is no single key, so getKeyAttribute throws instead of
    // returning an empty Optional.
    try {
      domain.getKeyAttribute(shop("C"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // Of C's attributes, a4 is the only one with the CREATE_TIMESTAMP special behaviour.
    assertEquals(Arrays.asList("a4"), ids(domain.getSpecialAttributes(shop("C"), SpecialBehavior.CREATE_TIMESTAMP)));
    // implicit oid: not writable; remote oid: not changeable; unsent: not bindable
    assertFalse(domain.isWritableAttribute(shop("c1")));
    // An attribute can be not writable and still be input bindable, as c1 shows.
    assertTrue(domain.isInputBindableAttribute(shop("c1")));
    assertTrue(domain.isWritableAttribute(shop("b1")));
    assertFalse(domain.isChangeableAttribute(shop("b1")));
    assertFalse(domain.isInputBindableAttribute(shop("c2")));
    assertFalse(domain.isOutputBindableAttribute(shop("c2")));
    assertTrue(domain.isChangeableAttribute(shop("a4")));
  }

  @Test
  public void associationsAndRoles() throws Exception {
    DomainModelExplorer domain = sample.domainModel();
    Element orders = sample.getById("as1r1");
    Element customer = sample.getById("as1r2");
    // For a role, the source class is the class it leaves: as1r1 leaves cls1 and as1r2 leaves
    // cls2. The target of a role is the class at the other end, and for the association as1 itself
    // getTargetDomainClass gives cls2.
    assertEquals("cls1", domain.getSourceDomainClass(orders).attributeValue("id"));
    assertEquals("cls2", domain.getSourceDomainClass(customer).attributeValue("id"));
    assertEquals("cls1", domain.getTargetDomainClass(customer).attributeValue("id"));
    assertEquals("cls2", domain.getTargetDomainClass(sample.getById("as1")).attributeValue("id"));
    assertEquals(Arrays.asList("as1"), ids(domain.getIncomingAssociations(sample.getById("cls1"))));
    // getOppositeRole pairs the two roles of as1, and getRoleByExpression resolves the leading
    // role id of a role.attribute expression.
    assertEquals(customer, domain.getOppositeRole(orders));
    assertEquals(orders, domain.getRoleByExpression("as1r1.att5"));
    assertEquals("orders", sample.evaluateScript(
        "getDirectOutgoingRoles(getById('cls1'))[0].attributeValue('name')", NO_VARIABLES));
  }

  @Test
  public void rolesLeaveTheirSourceClassAndAreInherited() {
    DomainModelExplorer domain = shop.domainModel();
    // r3/r4 join A and B: r4 is inverse, so it leaves B (the target)
    assertEquals(Arrays.asList("r4", "r5"), ids(domain.getDirectOutgoingRoles(shop("B"))));
    assertEquals(Arrays.asList("r3", "r6"), ids(domain.getDirectIncomingRoles(shop("B"))));
    // C lists its own role first and then the inherited roles from the root down: outgoing r1,
    // then r3 from A, then r4 and r5 from B; incoming r2, then r4 from A, then r3 and r6 from B.
    assertEquals(Arrays.asList("r1", "r3", "r4", "r5"), ids(domain.getOutgoingRoles(shop("C"))));
    assertEquals(Arrays.asList("r2", "r4", "r3", "r6"), ids(domain.getIncomingRoles(shop("C"))));
    assertEquals(Arrays.asList("asAB", "asBE"), ids(domain.getDirectOutgoingAssociations(shop("B"))));
    // asAB counts as outgoing for both A and B, because each of its ends has a role that leaves
    // it.
    assertEquals(Arrays.asList("asAD", "asAB"), ids(domain.getOutgoingAssociations(shop("A"))));
    assertEquals(Arrays.asList("asAD"), ids(domain.getDirectIncomingAssociations(shop("D"))));
    // A class element is not accepted by getSourceDomainClass and throws IllegalArgumentException.
    try {
      domain.getSourceDomainClass(shop("A"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void typesExpressionsAndLabels() throws Exception {
    DomainModelExplorer domain = sample.domainModel();
    assertEquals(DataType.DATE, domain.getType("date").getBaseType());
    // With both flags true, each class from cls1 down to cls3 adds a .single form and a plain form
    // of att1, all joined by '|'. The assignable expression with the first flag false gives only
    // cls3.att1.
    assertEquals("cls1.att1.single|cls1.att1|cls3.att1.single|cls3.att1",
        domain.getTypeExpression(sample.getById("cls3"), sample.getById("att1"), true, true));
    assertEquals("cls3.att1",
        domain.getAssignableTypeExpression(sample.getById("cls3"), sample.getById("att1"), false, true));
    // The expression id replaces the parentheses and the dot with '$', so sum(as1r1.att5) becomes
    // sum$as1r1$att5, the id that the data mapping resolves to a field name.
    assertEquals("sum$as1r1$att5", domain.getAttributeExpressionId("sum(as1r1.att5)"));
    // Labels use names rather than ids: sum keeps the attribute name total, while count shows the
    // target class name Order. The import label from the script keeps the role name as well,
    // giving sum(orders.total).
    assertEquals("sum(total)", domain.getAttributeExpressionLabel("sum(as1r1.att5)"));
    assertEquals("count(Order)", domain.getAttributeExpressionLabel("count(as1r1.att5)"));
    assertEquals("VIP Customer", domain.getLabel(sample.getById("cls3")));
    assertEquals("sum(orders.total)", sample.evaluateScript(
        "getAttributeExpressionImportLabel('sum(as1r1.att5)')", NO_VARIABLES));
  }

  @Test
  public void expressionsFollowDerivationsAndResolveTheirParts() {
    DomainModelExplorer domain = shop.domainModel();
    // For the derived type st1, getType gives the base type DECIMAL and keeps st1 itself as the
    // subtype element.
    assertEquals(DataType.DECIMAL, domain.getType("st1").getBaseType());
    assertEquals("st1", domain.getType("st1").getSubType().get().attributeValue("id"));
    assertEquals("A.a1.single|B.a1.single|C.a1.single",
        domain.getTypeExpression(shop("C"), shop("a1"), true, false));
    // c5 -> r1.d2 -> r2.a1; a role path in front is kept, an unknown id loses it
    assertEquals("r1.r2.a1", domain.expandAttributeExpression("c5"));
    // The leading r1 is kept in front of the expansion of c5, so r1.c5 becomes r1 followed by
    // r1.r2.a1.
    assertEquals("r1.r1.r2.a1", domain.expandAttributeExpression("r1.c5"));
    assertEquals("unknown", domain.expandAttributeExpression("x.unknown"));
    try {
      // Expanding d3 fails with MalformedModelException instead of returning a string.
      domain.expandAttributeExpression("d3");
      fail();
    } catch (MalformedModelException expected) {
    }
    // The info splits an expression into its optional aggregate, the roles of the path in order
    // and the final attribute element.
    AttributeExpressionInfo info = domain.getAttributeExpressionInfo("avg(r3.r1.d1)");
    assertEquals("avg", info.getAggregateOperand().get());
    assertEquals(Arrays.asList("r3", "r1"), ids(info.getRoles()));
    assertEquals("d1", info.getAttribute().attributeValue("id"));
    // The label of a role-path expression has no role prefix.
    assertEquals("line total", domain.getAttributeExpressionLabel("r1.c5"));
    // a missing name falls back to the id
    assertEquals("E", domain.getLabel(shop("E")));
    // With batchMode(true), the import label is the expression exactly as given, with ids rather
    // than names.
    assertEquals("avg(r3.r1.d1)", TestModels.builder(ProjectType.WEBPROJECT, "domainmodels/domain.xml").batchMode(true)
        .build().getExplorer().domainModel().getAttributeExpressionImportLabel("avg(r3.r1.d1)"));
  }
}
