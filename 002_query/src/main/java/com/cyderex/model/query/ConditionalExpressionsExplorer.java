/*
 * Builds the query-layer view of conditional expressions in the model: it turns a conditional
 * expression element into a ConditionalExpressionInfo, derives the input names and required flags
 * of its parts, and renders readable labels for key, attribute and role conditions. The label
 * methods share one pattern: in batch mode they return only the stored name, and otherwise they
 * build a label from domain-model labels, falling back to a fixed placeholder when the model is
 * malformed. The public methods marked as mixin methods are exposed under the names given in their
 * annotations.
 */
package com.cyderex.model.query;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.domain.AttributePredicate;
import com.cyderex.model.domain.BinaryLogicOperator;
import com.cyderex.model.elements.AssociationElements;
import com.cyderex.model.elements.AttributeElements;
import com.cyderex.model.elements.AttributesConditionElements;
import com.cyderex.model.elements.ConditionalExpressionElements;
import com.cyderex.model.elements.ConditionalExpressionPartElements;
import com.cyderex.model.elements.KeyConditionElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.RoleConditionElements;
import com.cyderex.model.elements.RoleElements;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.domain.ConditionalExpressionInfo;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

@SuppressWarnings("UnusedDeclaration")
public final class ConditionalExpressionsExplorer extends AbstractExpressionsExplorer {
  
  ConditionalExpressionsExplorer(Explorer explorer) {
    super(explorer);
  }

  /**
   * Computes the model info of a conditional expression element.
   * @param conditionalExpr
   * @return the computed model info, or {@code absent} if the conditional
   *   expression has no parts
   * @throws MalformedModelException
   *     if the conditional expression has no expression and no boolean operator
   */
  public Optional<ConditionalExpressionInfo> getInfo(Element conditionalExpr) {
    // The default policy is validated before the parts are checked, so an invalid policy throws
    // even when the expression has no parts.
    String defaultPolicyString = conditionalExpr.attributeValue("defaultPolicy");
    boolean oneImpliedInputRequired;
    // A missing policy behaves like "fill"; only "emptyAlwaysApplied" requires one implied input,
    // and any other value is rejected.
    if ("fill".equals(defaultPolicyString) || defaultPolicyString == null) {
      oneImpliedInputRequired = false;
    } else if (
        "emptyAlwaysApplied".equals(defaultPolicyString)) {
      oneImpliedInputRequired = true;
    } else {
      throw new MalformedModelException(String.format(
          "Invalid default policy '%s' - %s", defaultPolicyString, conditionalExpr));
    }
    String expression = ConditionalExpressionElements.getExpression(conditionalExpr).orNull();
    List<Element> parts = Lists.newArrayList(ConditionalExpressionElements
        .getConditionalExpressionParts(conditionalExpr));
    if (parts.isEmpty()) {
      return Optional.absent();
    }
    // A textual expression takes precedence; the boolean operator is only consulted when no
    // expression is given.
    if (expression == null) {
      BinaryLogicOperator operator = ConditionalExpressionElements
          .getBooleanOperator(conditionalExpr).orNull();
      if (operator == null) {
        throw new MalformedModelException(String.format(
            "Condiontal expression has no expression nor boolean operator - %s", conditionalExpr));
      }
      return Optional.of(new ConditionalExpressionInfo(operator, parts, oneImpliedInputRequired));
    } else {
      return Optional.of(new ConditionalExpressionInfo(expression, parts, oneImpliedInputRequired));
    }
  }
  
  @MixinMethod(
    documented = true,
    name = "getConditionalExpressionPartInputName")
  public String getPartInputName(Element conditionalExprPart) {
    // Passes a null attribute, so this overload only resolves names without an attribute, as for
    // attributes conditions.
    return doGetPartInputName(conditionalExprPart, null);
  }
  
  @MixinMethod(
    documented = true,
    name = "getConditionalExpressionPartInputName")
  public String getPartInputName(Element conditionalExprPart, Element attribute) {
    Preconditions.checkNotNull(attribute);
    return doGetPartInputName(conditionalExprPart, attribute);
  }

  private String doGetPartInputName(Element conditionalExprPart,
      @Nullable Element attribute) {
    // Key and role conditions get one input per attribute, for example part "k1" with attribute
    // "name" gives "k1.name"; attributes conditions use the part id alone.
    final String inputName;
    if (KeyConditionElements.is(conditionalExprPart) || RoleConditionElements.is(conditionalExprPart)) {
      AttributeElements.checkArgument(attribute);
      inputName =
          MElements.getId(conditionalExprPart) + "." + MElements.getId(attribute);
    } else if (AttributesConditionElements.is(conditionalExprPart)) {
      inputName = MElements.getId(conditionalExprPart);
    } else {
      // Rejects elements that are not conditional expression parts; a part of any other kind that
      // passes this check ends in the AssertionError.
      ConditionalExpressionPartElements.checkArgument(conditionalExprPart);
      throw new AssertionError("Unexpected conditional expression part type");
    }
    return inputName;
  }

  @MixinMethod(
    documented = true,
    name = "isRequiredConditionalExpressionPart")
  public boolean isRequiredPart(Element conditionalExprPart) {
    ConditionalExpressionPartElements.checkArgument(conditionalExprPart);
    String expression = ConditionalExpressionPartElements
        .getConditionalExpression(conditionalExprPart).attributeValue("expression");
    // With no expression a part is required unless it is explicitly marked implied="true".
    if (Strings.isNullOrEmpty(expression)) {
      // Use default expression: all part are tied with AND operator
      return !"true".equals(conditionalExprPart.attributeValue("implied"));
    }
    
    String partId = conditionalExprPart.attributeValue("id");
    if (!expression.contains(partId)) {
      // Direct optimization for parts not involved in the expression
      return false;
    }
    
    /*
     *  Expression Example:
     *  
     *  NOT COND1 AND (COND2 OR COND3)
     *   
     */
    try {
      // Example: for "NOT COND1 AND IFNULL(COND2)" the tokens are NOT, COND1, AND, IFNULL, (,
      // COND2, ); COND1 is required, while COND2 is read under IFNULL and the method ends with
      // false for it.
      StreamTokenizer st = new StreamTokenizer(new StringReader(expression));
      // A token is read as the lexer reads a WORD: every character but whitespace and parentheses,
      // so ids holding '_' or '#' stay whole.
      st.resetSyntax();
      st.wordChars(0, 255);
      // Whitespace is applied after the word range, so characters up to the space separate tokens
      // instead of joining words.
      st.whitespaceChars(0, ' ');
      // Parentheses become single-character tokens, which lets the closing one end an implied
      // operator.
      st.ordinaryChars('(', ')');
      String impliedOperator = null;
      while (true) {
        // Tokenize the expression
        if (st.nextToken() == StreamTokenizer.TT_EOF) {
          break;
        }
        // A positive type means an ordinary character, here a parenthesis; word tokens come
        // through sval instead.
        String token = st.ttype > 0
            ? Character.toString((char) st.ttype)
            : StringUtils.trim(st.sval);
        
        if (Strings.isNullOrEmpty(token)) {
          // Skip empty tokens
        } else if (token.startsWith("IFNULL")) {
          // IFNULL implies all its content
          impliedOperator = token;
        } else if (partId.equals(token) && impliedOperator == null) {
          // If it is in the expression, it's not under an implied operator 
          // --> It is a required input
          return true;
        } else if (token.equals(")")) {
          // An implied operator ends with the corresponding right parenthesis
          impliedOperator = null;
        }
      }
    } catch (IOException e) {
      assert false : "Should never be thrown when accessing a StringReader";
    }
    return false;
  }
  
  @MixinMethod(documented = true)
  public String getKeyConditionLabel(
      Element keyCondition,
      Element dclass,
      Element keyAttr) {
    KeyConditionElements.checkArgument(keyCondition);
    // In batch mode no domain labels are resolved; a missing name yields an empty string.
    if (context.isBatchMode()) {
      return keyCondition.attributeValue("name", "");
    }
    try {
      // Falls back to the final id when the condition has no name, giving for example "k1 [Amount
      // (greater)]" or "k1 [Amount]" when the predicate has no label.
      String name = Objects.firstNonNull(
          keyCondition.attributeValue("name"),
          MElements.getFinalId(keyCondition));
      String attributeLabel = explorer.domainModel().getLabel(keyAttr);
      String predicateLabel = KeyConditionElements.getPredicate(keyCondition).getLabel();
      if (!Strings.isNullOrEmpty(predicateLabel)) {
        return String.format("%s [%s (%s)]", name, attributeLabel, predicateLabel);
      } else {
        return String.format("%s [%s]", name, attributeLabel);
      }
    } catch (MalformedModelException e) {
      return "?Unknown Condition?";
    }
  }
  
  @MixinMethod(documented = true)
  public String getAttributesConditionLabel(Element attrCondition) {
    AttributesConditionElements.checkArgument(attrCondition);
    if (context.isBatchMode()) {
      return attrCondition.attributeValue("name", "");
    }
    try {
      String name = attrCondition.attributeValue("name");
      if (!Strings.isNullOrEmpty(name)) {
        return name;
      } 
      
      // Each attribute referenced by the "attributes" ids contributes its domain label, joined
      // with '|', as in "First|Last".
      List<String> attributeLabels = Lists.newArrayList();
      for (Element attribute : explorer.getByIds(attrCondition, "attributes")) {
        attributeLabels.add(explorer.domainModel().getLabel(attribute));
      }
      String attributesLabel = Joiner.on('|').join(attributeLabels);
      boolean ignoreCase = "true".equals(attrCondition.attributeValue("ignoreCase"));
      AttributePredicate predicate = AttributesConditionElements.getPredicate(attrCondition);
      String predicateLabel = ignoreCase
          ? predicate.getLabelIgnoreCase()
          : predicate.getLabel();
      String comparandLabel = null;
      // Unary predicates take no comparand; binary ones show the value or "?" when it is missing,
      // giving for example "First|Last equals ?".
      if (!predicate.isUnary()) {
        String value = attrCondition.attributeValue("value");
        comparandLabel = !Strings.isNullOrEmpty(value) ? value : "?";
      }
      if(comparandLabel != null) {
        return String.format("%s %s %s", attributesLabel, predicateLabel, comparandLabel);
      }
      return String.format("%s %s", attributesLabel, predicateLabel);
    } catch (MalformedModelException e) {
      return "?Unknown Condition?";
    }
  }
  
  @MixinMethod(documented = true)
  public String getRoleConditionLabel(
      Element roleCondition,
      Element keyAttr) {
    RoleConditionElements.checkArgument(roleCondition);
    if (context.isBatchMode()) {
      return roleCondition.attributeValue("name", "");
    }
    try {
      // A named role condition only shows the name and the key attribute label, skipping role
      // resolution entirely.
      if (!Strings.isNullOrEmpty(roleCondition.attributeValue("name"))) {
        String name = roleCondition.attributeValue("name", "");
        String attributeLabel = explorer.domainModel().getLabel(keyAttr);
        return String.format("%s [%s]", name, attributeLabel);
      }
      List<Element> roles = Lists.newArrayList();
      // The role path is a dot-separated list of role ids, each resolved to its role element in
      // order.
      for (String roleId : Splitter.on('.').split(roleCondition.attributeValue("role"))) {
        roles.add(explorer.getById(roleId));
      }
      Preconditions.checkArgument(!roles.isEmpty(), "No roles specified on condition - %s", roleCondition);
      // The first role's association source is the class the path starts from, so the label reads
      // like "Person.Id -> employer.address (predicate)".
      Element sourceDclass = AssociationElements.getSource(RoleElements.getAssociation(roles.get(0)));
      String sourceLabel = explorer.domainModel().getLabel(sourceDclass);
      String attributeLabel = explorer.domainModel().getLabel(keyAttr);
      List<String> roleLabels = Lists.newArrayListWithExpectedSize(roles.size());
      for (Element role : roles) {
        roleLabels.add(explorer.domainModel().getLabel(role));
      }
      String rolesLabel = Joiner.on('.').join(roleLabels);
      String predicateLabel = RoleConditionElements.getPredicate(roleCondition).getLabel();
      if (!Strings.isNullOrEmpty(predicateLabel)) {
        return String.format("%s.%s -> %s (%s)",
            sourceLabel,
            attributeLabel,
            rolesLabel,
            predicateLabel);
      } else {
        return String.format("%s.%s -> %s", sourceLabel, attributeLabel, rolesLabel);
      }
    } catch (MalformedModelException e) {
      return "?Unknown Condition?";
    }
  }
  
}
