/*
 * Tests how the conditional expressions explorer turns a ConditionalExpression element into a tree
 * of nodes and builds labels for its parts. An expression is read either from a booleanOperator
 * attribute that joins all parts, giving a ComplexNode, or from an expression attribute that is
 * parsed into ParentheticalNode and ComplexNode groups. The part helper checks each leaf. Later
 * tests cover malformed forms, input names, which parts are required, and the labels of key,
 * attribute and role conditions in two projects and in batch mode.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.domain.BinaryLogicOperator;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.domain.ConditionalExpressionInfo;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.ComplexNode;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.Node;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.ParentheticalNode;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.PartNode;

/**
 * Conditional expressions and their parts.
 */
public class ConditionalExpressionsExplorerTest {

  /**
   * Shared by the tests through the part helper, which looks up expected parts by id in this
   * explorer.
   */
  private final Explorer e = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
  private final ConditionalExpressionsExplorer ce = e.conditionalExpressions();

  /**
   * Casts a node to PartNode and checks it. A null id skips the identity check, which the tests
   * use for parts on detached elements that getById cannot reach. Guava's orNull turns an absent
   * implied result into null, so passing null asserts that the part has none.
   */
  private PartNode part(Node node, String id, Boolean implied) {
    PartNode part = (PartNode) node;
    if (id != null) {
      assertSame(e.getById(id), part.getPart());
    }
    assertEquals(implied, part.getImpliedResult().orNull());
    return part;
  }

  @Test
  public void parseConditionalExpression() {
    // cex1 uses an operator over its parts: its root is one AND node with three operands in
    // document order, and only ac1 has an implied result, true.
    ConditionalExpressionInfo byOperator = ce.getInfo(e.getById("cex1")).get();
    assertFalse(byOperator.isOneImpliedInputRequired());
    ComplexNode and = (ComplexNode) byOperator.getRoot();
    assertEquals(BinaryLogicOperator.AND, and.getOperator());
    part(and.getOperands().get(0), "kc1", null);
    part(and.getOperands().get(1), "ac1", true);
    part(and.getOperands().get(2), "rc1", null);

    // NOT kc2 AND (ac2 OR IFNULLTRUE(ac3))
    ConditionalExpressionInfo parsed = ce.getInfo(e.getById("cex2")).get();
    List<Node> operands = ((ComplexNode) parsed.getRoot()).getOperands();
    ParentheticalNode not = (ParentheticalNode) operands.get(0);
    // The NOT in the expression becomes a negated ParentheticalNode around kc2; plain parentheses
    // give a non-negated one.
    assertTrue(not.isNegated());
    part(not.getOperand(), "kc2", null);
    ParentheticalNode group = (ParentheticalNode) operands.get(1);
    assertFalse(group.isNegated());
    ComplexNode or = (ComplexNode) group.getOperand();
    assertEquals(BinaryLogicOperator.OR, or.getOperator());
    // Each OR operand sits in its own ParentheticalNode. ac3 is the one wrapped in IFNULLTRUE and
    // the only one with an implied result of true.
    part(((ParentheticalNode) or.getOperands().get(0)).getOperand(), "ac2", null);
    part(((ParentheticalNode) or.getOperands().get(1)).getOperand(), "ac3", true);
    // defaultPolicy="emptyAlwaysApplied" holds for a parsed expression too
    assertTrue(parsed.isOneImpliedInputRequired());
  }

  @Test
  public void conditionalExpressionForms() {
    // A detached element with no parts and no attributes gives an absent info. With a part but
    // neither attribute it throws instead, as the loop below shows.
    Element expr = DocumentHelper.createElement("ConditionalExpression");
    assertFalse(ce.getInfo(expr).isPresent());
    expr.addElement("KeyCondition").addAttribute("id", "k").addAttribute("implied", "true");
    expr.addAttribute("booleanOperator", "or");
    // With booleanOperator or over one part, the root is that part itself and not a ComplexNode.
    // Its implied result reads false although the element says implied='true'.
    part(ce.getInfo(expr).get().getRoot(), null, false);
    // Once expression is added, it takes over from booleanOperator: the root becomes a non-negated
    // ParentheticalNode and the part has no implied result.
    expr.addAttribute("expression", "k");
    ParentheticalNode plain = (ParentheticalNode) ce.getInfo(expr).get().getRoot();
    assertFalse(plain.isNegated());
    part(plain.getOperand(), null, null);
    // each malformed form on a fresh element: an unknown part, a bad policy, neither expression nor
    // boolean operator
    for (String[] attributes : new String[][] {{"expression", "k AND z"},
        {"booleanOperator", "or", "defaultPolicy", "never"}, {}}) {
      Element malformed = DocumentHelper.createElement("ConditionalExpression");
      malformed.addElement("KeyCondition").addAttribute("id", "k");
      // The attribute array holds name and value pairs read two at a time; the empty array leaves
      // the element with only its part.
      for (int i = 0; i < attributes.length; i += 2) {
        malformed.addAttribute(attributes[i], attributes[i + 1]);
      }
      try {
        ce.getInfo(malformed);
        // The failure message carries the element's XML, which names the form that did not throw.
        fail(malformed.asXML());
      } catch (MalformedModelException expected) {
      }
    }
  }

  @Test
  public void conditionalExpressionParts() throws Exception {
    // With an attribute the input name is the part id, a dot and the attribute id; without one it
    // is the part id alone.
    assertEquals("kc1.att1", ce.getPartInputName(e.getById("kc1"), e.getById("att1")));
    assertEquals("ac2", ce.getPartInputName(e.getById("ac2")));
    // ac1, which has an implied result in cex1, and ac3, wrapped in IFNULLTRUE, are not required;
    // kc1, kc2 under NOT and ac2 are.
    assertTrue(ce.isRequiredPart(e.getById("kc1")));
    assertFalse(ce.isRequiredPart(e.getById("ac1")));
    assertTrue(ce.isRequiredPart(e.getById("kc2")));
    assertTrue(ce.isRequiredPart(e.getById("ac2")));
    assertFalse(ce.isRequiredPart(e.getById("ac3")));
    assertEquals("byKey [oid]", ce.getKeyConditionLabel(e.getById("kc1"), e.getById("cls1"), e.getById("att1")));
    // kc2's label adds (not in) after the attribute name, where kc1 shows only byKey [oid].
    assertEquals("kc2 [oid (not in)]", ce.getKeyConditionLabel(e.getById("kc2"), e.getById("cls1"), e.getById("att1")));
    assertEquals("name filter", ce.getAttributesConditionLabel(e.getById("ac2")));
    assertEquals("name contains (ignore case) ?", ce.getAttributesConditionLabel(e.getById("ac1")));
    assertEquals("birth date >= ?", ce.getAttributesConditionLabel(e.getById("ac3")));
    assertEquals("Customer.oid -> orders", ce.getRoleConditionLabel(e.getById("rc1"), e.getById("att1")));
    // The same two methods are reached from a script under longer names; rc1's input name is built
    // like kc1's, and rc1 counts as required.
    assertEquals("rc1.att1 true", e.evaluateScript("getConditionalExpressionPartInputName(getById('rc1'), getById('att1'))"
        + " + ' ' + isRequiredConditionalExpressionPart(getById('rc1'))", ImmutableMap.<String, Object>of()));
  }

  @Test
  public void requiredPartsWithSeparatorsInTheirIds() {
    // Part ids that contain _ or # must still be read as whole tokens: kc_main and cx#kc come out
    // as required, and ac_year inside IFNULLTRUE does not.
    Element expr = DocumentHelper.createElement("ConditionalExpression")
        .addAttribute("expression", "kc_main AND IFNULLTRUE(ac_year) AND cx#kc");
    // addElement returns the new child, so each part is created and checked on one line.
    assertTrue(ce.isRequiredPart(expr.addElement("KeyCondition").addAttribute("id", "kc_main")));
    assertFalse(ce.isRequiredPart(expr.addElement("AttributesCondition").addAttribute("id", "ac_year")));
    assertTrue(ce.isRequiredPart(expr.addElement("KeyCondition").addAttribute("id", "cx#kc")));
  }

  @Test
  public void roleConditionLabelsAndRequiredParts() {
    // A second project, whose role conditions differ in being required and in the form of their
    // labels.
    Explorer rules = TestModels.explorer(ProjectType.WEBPROJECT, "rules/project.xml");
    ConditionalExpressionsExplorer parts = rules.conditionalExpressions();
    Element key = rules.getById("att1");
    assertEquals("of customer [oid]", parts.getRoleConditionLabel(rules.getById("rc"), key));
    assertEquals("Customer.oid -> orders.customer (not in)", parts.getRoleConditionLabel(rules.getById("rc2"), key));
    assertEquals("kc [oid]", parts.getKeyConditionLabel(rules.getById("kc"), rules.getById("cls1"), key));
    assertTrue(parts.isRequiredPart(rules.getById("rc")));
    assertFalse(parts.isRequiredPart(rules.getById("kc")));
    assertFalse(parts.isRequiredPart(rules.getById("rc2")));
    // In batch mode the same role condition gets an empty label; its element is looked up through
    // the batch explorer's own explorer field.
    ConditionalExpressionsExplorer batch = TestModels.builder(ProjectType.WEBPROJECT, "rules/project.xml")
        .batchMode(true).build().getExplorer().conditionalExpressions();
    assertEquals("", batch.getRoleConditionLabel(batch.explorer.getById("rc2"), key));
  }
}
