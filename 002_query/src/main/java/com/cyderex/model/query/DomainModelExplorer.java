/*
 * Answers queries about the domain model held as dom4j elements: class inheritance, key and
 * special attributes, association roles, type expressions and labels for attribute expressions.
 * Most queries start from getSuperDomainClassHierarchy, which lists a class's ancestors from the
 * top down, so that inherited attributes, roles and type entries come before the class's own.
 * Costly results are computed once through the inherited cache and reused on later calls:
 * hierarchies, key attributes, attribute lists and special-attribute maps per class, and one role
 * index built from every association. Element lookups by id go through the wrapped explorer, and
 * project-wide lists come from the context index.
 */
package com.cyderex.model.query;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.domain.SpecialBehavior;
import com.cyderex.model.elements.AssociationElements;
import com.cyderex.model.elements.AttributeElements;
import com.cyderex.model.elements.DomainClassElements;
import com.cyderex.model.elements.DomainModelElements;
import com.cyderex.model.elements.GeneralizationElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.RoleElements;
import com.cyderex.model.elements.SubTypeElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.domain.AttributeExpressionInfo;
import com.cyderex.model.query.domain.SpecialConstraint;
import com.cyderex.model.query.domain.TypeInfo;
import com.cyderex.model.query.mixin.OptionalToNullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * Mixin-exposed query methods over the domain model; holds no state of its own beyond what the
 * base class provides (context, cache, explorer).
 */
public final class DomainModelExplorer extends AbstractSpecialExplorer<Explorer>
{
  DomainModelExplorer(Explorer explorer) {
    super(explorer);
  }
  
  
  @MixinMethod public Collection<Element> getAllDomainClasses() {
    return context.getIndex().getAllDomainClasses();
  }

  public Collection<Element> getAllPackages() {
    return context.getIndex().getAllPackages();
  }
  
  /**
   * Plain data types are recognised by DataType and need no model element; any other reference is
   * taken as the id of a sub-type element and resolved through the explorer, so an unknown id
   * fails in getById.
   */
  public TypeInfo getType(String typeRef) {
    Preconditions.checkNotNull(typeRef);
    
    if(DataType.isValidAttributeValue(typeRef)) {
      return new TypeInfo(DataType.forAttributeValue(typeRef));
    } else {
      // TODO - considerare la LinkedElementConstraint
      Element subType = explorer.getById(typeRef);
      DataType baseType = SubTypeElements.getType(subType);
      return new TypeInfo(baseType, subType);
    }
  }
  
  
  @MixinMethod(documented=true) 
  public Element getTopSuperDomainClass(Element dclass) {
    // Index 0 of the hierarchy is the root ancestor, or dclass itself when it has no super class.
    return getSuperDomainClassHierarchy(dclass).get(0);
  }
  
  
  @MixinMethod(documented=true) 
  public List<Element> getSuperDomainClassHierarchy(Element dclass) {
    // The result runs from the topmost ancestor down to dclass itself. For C extends B extends A
    // it is [A, B, C]. It is cached per element and returned immutable.
    checkNotNull(dclass);
    
    return cache.get(dclass, new Cache.Initializer1<Element, List<Element>>() {
      @Override public List<Element> init(Element dclass) {
        List<Element> hierarchy = Lists.newArrayList();
        
        hierarchy.add(dclass);
        Optional<Element> superDClass; 
        // Each step follows one outgoing generalization and inserts the parent at the front, so
        // the walk ends at the class with no super class.
        while((superDClass = getSuperDomainClass(dclass)).isPresent()) {
          dclass = superDClass.get();
          hierarchy.add(0, dclass);
        }
        
        return ImmutableList.copyOf(hierarchy);
      }
    });
  }
  
  
  @MixinMethod(documented=true) 
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getSuperDomainClass(Element dclass) {
    // A class has at most one outgoing generalization here; absent means dclass is a root.
    Optional<Element> gen = DomainClassElements.getOutgoingGeneralization(dclass);
    if(gen.isPresent()) {
      return Optional.of(GeneralizationElements.getSuper(gen.get()));
    } else {
      return Optional.absent();
    }
  }
  
  
  public Collection<Element> getSubDomainClasses(Element dclass) {
    DomainClassElements.checkArgument(dclass);
    String dclassId = MElements.getId(dclass);
    // Collections2.transform gives a lazy view, so each sub-class id from the index is resolved
    // through getById on every iteration, not once.
    return Collections2.transform(
      context.getIndex().getDomainClassSubClassIds(dclassId), 
      new Function<String, Element>() {
        @Override public Element apply(String subDclassId) {
          return DomainModelExplorer.this.explorer.getById(subDclassId);
        }
      }
    );
  }
  
  
  @MixinMethod(documented=true) 
  public Element getSourceDomainClass(Element assocOrRole) {
    Element assoc;
    boolean invert;
    // A role stands for one direction of its association: for an inverse role the ends swap, so
    // for an association Order to Item the inverse role's source is Item.
    if(RoleElements.is(assocOrRole)) {
      assoc = RoleElements.getAssociation(assocOrRole);
      invert = RoleElements.isInverse(assocOrRole);
    } else {
      assoc = assocOrRole;
      invert = false;
    }
    
    // Checked after the role is unwrapped, so a role whose association is malformed is rejected
    // with the same message as a non-association element.
    checkArgument(AssociationElements.is(assoc), 
        "Element is not an association nor an association role - %s", assocOrRole);
    return invert ? 
        AssociationElements.getTarget(assoc) : 
          AssociationElements.getSource(assoc);
  }
  
  
  @MixinMethod(documented=true) 
  public Element getTargetDomainClass(Element assocOrRole) {
    Element assoc;
    boolean invert;
    if(RoleElements.is(assocOrRole)) {
      assoc = RoleElements.getAssociation(assocOrRole);
      invert = RoleElements.isInverse(assocOrRole);
    } else {
      assoc = assocOrRole;
      invert = false;
    }
    
    checkArgument(AssociationElements.is(assoc), 
        "Element is not an association nor an association role - %s", assocOrRole);
    // Mirror of getSourceDomainClass: an inverse role reports the association's source as its
    // target.
    return invert ? 
        AssociationElements.getSource(assoc) : 
          AssociationElements.getTarget(assoc);
  }
  
  
  @MixinMethod 
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getKeyAttribute(Element dclass) {
    List<Element> keyAttrs = getKeyAttributes(dclass);
    // Composite keys are rejected here with IllegalArgumentException; callers that accept several
    // keys must use getKeyAttributes.
    checkArgument(keyAttrs.size() <= 1, 
        "Domain class has multiple key attributes - %s", dclass);
    return keyAttrs.isEmpty() ? 
        Optional.<Element>absent() : Optional.of(keyAttrs.get(0));
  }
  
  
  @MixinMethod(documented=true) 
  public List<Element> getKeyAttributes(Element dclass) {
    // Synthetic attributes are left out; getAllKeyAttributes keeps them.
    return doGetKeyAttributes(dclass, false);
  }

  
  public List<Element> getAllKeyAttributes(Element dclass) {
    return doGetKeyAttributes(dclass, true);
  }
  
  
  
  private List<Element> doGetKeyAttributes(
      final Element dclass, final boolean includeSynthetic) {
    DomainClassElements.checkArgument(dclass);
    
    // The "_all" suffix keeps the two variants as separate cache entries, so a class with id
    // "Order" is cached under "Order" and "Order_all".
    String key = dclass.attributeValue("id") + (includeSynthetic ? "_all" : "");
    return cache.get(key, new Cache.Initializer1<String, List<Element>>() {
      public List<Element> init(String key) {
        List<Element> keyAttrs = Lists.newArrayList();
        
        // Keys come only from the attributes declared on the root of the hierarchy, so key
        // attributes declared on a subclass are not returned.
        Element topDclass = getTopSuperDomainClass(dclass);
        for(Element attr : DomainClassElements.getAttributes(topDclass)) {
          if(includeSynthetic || !AttributeElements.isSynthetic(attr)) {
            if(AttributeElements.isKey(attr)) {
              keyAttrs.add(attr);
            }
          }
        }
        
        // make key attribute order predictable
        Collections.sort(keyAttrs, new Comparator<Element>() {
          @Override public int compare(Element o1, Element o2) {
            // Attributes without an id sort as the empty string, so they come first.
            return o1.attributeValue("id", "").compareTo(
                o2.attributeValue("id", ""));
          }
        });
        
        return ImmutableList.copyOf(keyAttrs);
      }
    });
  }
  
  
  @MixinMethod(documented=true) 
  public List<Element> getAttributes(Element dclass) {
    DomainClassElements.checkArgument(dclass);
    
    return cache.get(dclass, new Cache.Initializer1<Element, List<Element>>() {
      @Override public List<Element> init(Element dclass) {
        ImmutableList.Builder<Element> attrs = ImmutableList.builder();
        
        // Hierarchy order puts inherited attributes before the class's own. For [Base, Order] the
        // list is Base's non-synthetic attributes, then Order's.
        for(Element hierarchyDclass : getSuperDomainClassHierarchy(dclass)) {
          for(Element attr : DomainClassElements.getAttributes(hierarchyDclass)) {
            if(!AttributeElements.isSynthetic(attr)) {
              attrs.add(attr);
            }
          }
        }
        
        return attrs.build();
      }
    });
  }
  
  
  public List<Element> getSpecialAttributes(Element dclass, 
      final SpecialBehavior specialBehavior) {
    DomainClassElements.checkArgument(dclass);
    Preconditions.checkNotNull(specialBehavior);
    
    // The multimap for a class is built once and cached; later calls with another behavior only
    // look it up.
    ListMultimap<SpecialBehavior, Element> mmap = cache.get(dclass, 
      new Cache.Initializer1<Element, ListMultimap<SpecialBehavior,Element>>() {
      @Override public ListMultimap<SpecialBehavior, Element> init(Element dclass) 
          throws Exception 
      {
        ImmutableListMultimap.Builder<SpecialBehavior, Element> result = 
            ImmutableListMultimap.builder();
            
        // Built from getAttributes, so inherited attributes count and synthetic ones never appear.
        for(Element attr : getAttributes(dclass)) {
          SpecialBehavior attrSpecialBehavior = 
              AttributeElements.getSpecialBehavior(attr).orNull();
          // Attributes without a special behavior are not indexed at all.
          if(attrSpecialBehavior != null) {
            result.put(attrSpecialBehavior, attr);
          }
        }
        
        return result.build();
      }
    });
    
    // An immutable list multimap returns an empty list for a behavior with no attributes, never
    // null.
    return mmap.get(specialBehavior);
  }
  
  
  @MixinMethod(documented=true) 
  public String getAttributeExpressionId(String attrExpr) {
    Preconditions.checkNotNull(attrExpr);
    // Turns an expression into an identifier-like string by removing one trailing ")" and
    // replacing every "." and "(" with "$". For example "sum(order.amount)" becomes
    // "sum(order.amount", then "sum(order$amount", then "sum$order$amount".
    checkArgument(!attrExpr.isEmpty(), "Empty attribute expression");
    
    // TODO ......... fare regex.... (le aggregates si complicano :) )
    
    attrExpr = StringUtils.removeEnd(attrExpr,")");
    attrExpr = StringUtils.replace(attrExpr,".","$");
    attrExpr = StringUtils.replace(attrExpr,"(","$");
    
    return attrExpr;
  }

  public String expandAttributeExpression(String attrExpr) {
    checkNotNull(attrExpr);
    checkArgument(!attrExpr.isEmpty(), "Empty attribute expression");
    // Collects the segments of the expanded path: the roles written before the attribute, then the
    // roles each derivation step adds.
    List<String> expandedPath = Lists.newArrayList();
    // Only the last dot-separated segment is treated as the attribute id; earlier segments are
    // kept as the path prefix.
    if (attrExpr.indexOf(".")>=0) {
      List<String> pathParts = Lists.newArrayList(Splitter.on(".").split(attrExpr));
      attrExpr = pathParts.remove(pathParts.size()-1);
      expandedPath.addAll(pathParts);
    }
    Element attribute = explorer.getByIdOptional(attrExpr).orNull();
    if (attribute==null)
      return attrExpr;
    // A simple derived attribute is replaced by the path in its derivationQuery after "Self.",
    // repeated until the chain reaches an attribute that is not simple derived or an id with no
    // element. If "total" is derived as "Self.order.amount" and amount is plain, "cust.total"
    // expands to "cust.order.amount".
    if (AttributeElements.isSimpleDerived(attribute)) {
      final Set<String> visitedAttributes = Sets.newHashSet();
      while (true) {
        // Each attribute id may be met only once along the chain; meeting one again means the
        // derivations form a loop, reported as MalformedModelException rather than looping
        // forever.
        if (visitedAttributes.contains(attribute.attributeValue("id"))) 
          throw new MalformedModelException(String.format("Circular dependency detected for attribute %s",
              attribute.attributeValue("id")));
        visitedAttributes.add(attribute.attributeValue("id"));
        String derivationQuery = attribute.attributeValue("derivationQuery","");
        // A query without "Self." yields an empty string here, which splits into one empty
        // segment.
        List<String> paths = Lists.newArrayList(Splitter.on(".").split(StringUtils.substringAfter(derivationQuery,"Self.")));
        String lastId = paths.remove(paths.size()-1);
        expandedPath.addAll(paths);
        attribute = explorer.getByIdOptional(lastId).orNull();
        if (attribute==null || !AttributeElements.isSimpleDerived(attribute)) {
          expandedPath.add(lastId);
          break;
        }
      }
    } else {
      // A non-derived attribute keeps its own id after the prefix, so the expression is returned
      // with the same segments.
      expandedPath.add(attrExpr);
    }
    return Joiner.on(".").join(expandedPath);
  }
  
  /**
   * Ids of attributes in the BPM part of the model whose values isBpmLocalizedAttributeId reports
   * as localized; lookup is by exact, case-sensitive id.
   */
  private static final Set<String> BPM_LOCALIZED_ATTRIBUTE_IDS = ImmutableSet.of(
      "groupName",
      
      "processName",
      "processDefaultInstanceName",
      "processDescription",
  
      "processInstanceProcessName",
      "processInstanceStatus",
      "processInstanceDescription",
  
      "activityInstanceProcessName",
      "activityInstanceActivityTypeName",
      "activityInstanceDescription",
      "activityInstanceStatus",
      "activityInstanceExecution",
      "activityInstanceGroupName",
  
      "activityTypeName",
      "activityTypeDescription",
      "activityTypeExecution",
      "activityTypeDefaultInstanceName",
  
      "parameterTypeName",
      "parameterTypeDescription",
      "parameterTypeType",
      "parameterInstanceName",
  
      "sequenceFlowLabel",
      
      "userDefaultGroupName"
  );

  @MixinMethod(documented=true) 
  public boolean isBpmLocalizedAttributeId(String id) {
    // A null id fails fast with NullPointerException instead of returning false.
    Preconditions.checkNotNull(id);
    return BPM_LOCALIZED_ATTRIBUTE_IDS.contains(id);
  }
  
  
  @MixinMethod(documented=true) 
  public boolean isWritableAttribute(Element attr) {
    // Constraints come from the attribute's special behavior if it has one, otherwise from the
    // default set; the attribute is writable unless that set contains WRITING_FORBIDDEN.
    return !doGetAttributeSpecialConstraints(attr).contains(
        SpecialConstraint.WRITING_FORBIDDEN);
  }
  
  
  @MixinMethod(documented=true) 
  public boolean isChangeableAttribute(Element attr) {
    return !doGetAttributeSpecialConstraints(attr).contains(
        SpecialConstraint.CHANGE_FORBIDDEN);
  }
  
  
  @MixinMethod(documented=true) 
  public boolean isInputBindableAttribute(Element attr) {
    // Input and output bindability are both decided by the BINDING_FORBIDDEN constraint.
    return !doGetAttributeSpecialConstraints(attr).contains(
        SpecialConstraint.BINDING_FORBIDDEN);
  }
  
  
  @MixinMethod(documented=true) 
  public boolean isOutputBindableAttribute(Element attr) {
    return !doGetAttributeSpecialConstraints(attr).contains(
        SpecialConstraint.BINDING_FORBIDDEN);
  }
  
  
  private Set<SpecialConstraint> doGetAttributeSpecialConstraints(Element attr) {
    SpecialBehavior behavior = AttributeElements.getSpecialBehavior(attr).orNull();
    // Attributes without a special behavior always get the default constraint set, never an empty
    // one chosen here.
    return behavior != null ? 
        SpecialConstraint.getAllByBehavior(behavior) :
          SpecialConstraint.getAllDefault();
  }
  
  
  @MixinMethod(documented=true) 
  public String getAssignableTypeExpression(Element dclass, Element attr, 
      boolean single, boolean multiple) {
    DomainClassElements.checkArgument(dclass);
    AttributeElements.checkArgument(attr);
    
    // Only dclass itself contributes here, not its ancestors, unlike getTypeExpression.
    List<String> types = Lists.newArrayList();
    doAddAttributeTypeExpression(types, dclass, attr, single, multiple);
    
    // Entries are joined with "|". For class "Order" and attribute "amount" with both flags set
    // this gives "Order.amount.single|Order.amount". With both flags false it is the empty string.
    return Joiner.on('|').join(types);
  }
  
  
  @MixinMethod(documented=true) 
  public String getTypeExpression(Element dclass, Element attr, 
      boolean single, boolean multiple) {
    DomainClassElements.checkArgument(dclass);
    AttributeElements.checkArgument(attr);
    
    List<String> types = Lists.newArrayList();
    
    // One pair of entries per class in the hierarchy, top first. For [Base, Order] this gives
    // "Base.amount.single|Base.amount|Order.amount.single|Order.amount".
    for(Element hierarchyDclass : getSuperDomainClassHierarchy(dclass)) {
      doAddAttributeTypeExpression(types, hierarchyDclass, attr, single, multiple);
    }
    
    return Joiner.on('|').join(types);
  }
  
  
  private void doAddAttributeTypeExpression(List<String> typeExprs, 
      Element dclass, Element attr, boolean single, boolean multiple) {
    // Builds "classId.attrId"; the single form gets a ".single" suffix and is added before the
    // multiple form.
    String type = MElements.getId(dclass) + '.' + MElements.getId(attr);
    if(single) {
      typeExprs.add(type + ".single");
    }
    if(multiple) {
      typeExprs.add(type);
    }
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getOutgoingAssociations(Element dclass) {
    // Includes associations reached through the roles of all ancestors; the direct variant uses
    // dclass's own roles only.
    return doExtractAssociations(getOutgoingRoles(dclass));
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getDirectOutgoingAssociations(Element dclass) {
    return doExtractAssociations(getDirectOutgoingRoles(dclass));
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getIncomingAssociations(Element dclass) {
    return doExtractAssociations(getIncomingRoles(dclass));
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getDirectIncomingAssociations(Element dclass) {
    return doExtractAssociations(getDirectIncomingRoles(dclass));
  }
  
  
  private static Collection<Element> doExtractAssociations(Collection<Element> roles) {
    // Lazy view: each role is mapped to its association when iterated. An association that reaches
    // the class through two roles appears twice.
    return Collections2.transform(roles, new Function<Element, Element>() {
      @Override public Element apply(Element role) {
        return RoleElements.getAssociation(role);
      }
    });
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getOutgoingRoles(Element dclass) {
    // A new mutable list on each call, filled with the direct roles of each class in the
    // hierarchy, top first.
    List<Element> result = Lists.newArrayList();
    
    for(Element hierarchyDclass : getSuperDomainClassHierarchy(dclass)) {
      result.addAll(getDirectOutgoingRoles(hierarchyDclass));
    }
    
    return result;
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getDirectOutgoingRoles(Element dclass) {
    DomainClassElements.checkArgument(dclass);
    // Reads the shared role index; an id with no roles yields an empty collection rather than
    // null.
    return doGetRolesInfo().outgoingRolesByDclassId.get(dclass.attributeValue("id"));
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getIncomingRoles(Element dclass) {
    List<Element> result = Lists.newArrayList();
    
    for(Element hierarchyDclass : getSuperDomainClassHierarchy(dclass)) {
      result.addAll(getDirectIncomingRoles(hierarchyDclass));
    }
    
    return result;
  }
  
  
  @MixinMethod(documented=true) 
  public Collection<Element> getDirectIncomingRoles(Element dclass) {
    DomainClassElements.checkArgument(dclass);
    // Incoming roles of a class are the roles that point at it: the direct role of associations it
    // is the target of, and the inverse role of associations it is the source of.
    return doGetRolesInfo().incomingRolesByDclassId.get(dclass.attributeValue("id"));
  }
  
  
  private RolesInfo doGetRolesInfo() {
    // Cached with no key, so the index of every association's roles is built once on first use and
    // shared by all role and association queries.
    return cache.get(new Cache.Initializer0<RolesInfo>() {
      @Override public RolesInfo init() {
        RolesInfo.Builder builder = new RolesInfo.Builder();
        findRoles(builder);
        return builder.build();
      }
      
      private void findRoles(RolesInfo.Builder rolesInfo) {
        // Requires the project to have a domain model; an absent Optional throws on get().
        Element domainModel = WebProjectElements.getDomainModel(context.getProject()).get();
        for(Element assoc : DomainModelElements.getAssociations(domainModel)) {
          String sourceDclassId = AssociationElements.getSource(assoc).attributeValue("id");
          String targetDclassId = AssociationElements.getTarget(assoc).attributeValue("id");
          Element directRole = AssociationElements.getDirectRole(assoc);
          Element inverseRole = AssociationElements.getInverseRole(assoc);
          // Each association adds four entries: its direct role goes out of the source and into
          // the target, its inverse role goes out of the target and into the source.
          rolesInfo.outgoingRolesByDclassId.put(sourceDclassId, directRole);
          rolesInfo.outgoingRolesByDclassId.put(targetDclassId, inverseRole);
          rolesInfo.incomingRolesByDclassId.put(sourceDclassId, inverseRole);
          rolesInfo.incomingRolesByDclassId.put(targetDclassId, directRole);
        }
      }
    });
  }
  
  
  /**
   * Immutable role index keyed by domain class id, built once by doGetRolesInfo.
   */
  private static class RolesInfo {
    final Multimap<String, Element> incomingRolesByDclassId;
    final Multimap<String, Element> outgoingRolesByDclassId;

    
    /**
     * Its builders are filled directly by findRoles and are frozen into immutable multimaps by
     * build.
     */
    static class Builder {
      final ImmutableMultimap.Builder<String, Element> incomingRolesByDclassId = 
          ImmutableMultimap.builder();
      
      final ImmutableMultimap.Builder<String, Element> outgoingRolesByDclassId = 
          ImmutableMultimap.builder();
      
      RolesInfo build() {
        return new RolesInfo(this);
      }
    }
    
    
    private RolesInfo(Builder builder) {
      this.incomingRolesByDclassId = builder.incomingRolesByDclassId.build();
      this.outgoingRolesByDclassId = builder.outgoingRolesByDclassId.build();
    }
  }
  
  
  @MixinMethod(documented=true)
  public Element getOppositeRole(Element role) {
    RoleElements.checkArgument(role);
    Element assoc = RoleElements.getAssociation(role);
    
    // A role that is not direct is treated as inverse, so the opposite role comes from the other
    // side of the same association.
    if(RoleElements.isDirect(role)) {
      return AssociationElements.getInverseRole(assoc);
    } else {
      return AssociationElements.getDirectRole(assoc);
    }
  }
  
  
  @MixinMethod(documented=true)
  public Element getRoleByExpression(String roleExpr) {
    // Only the first dot-separated segment is resolved, so for "orders.items.amount" the role is
    // the element with id "orders". A null expression fails with NullPointerException.
    Preconditions.checkArgument(!roleExpr.isEmpty(), "Empty role expression");
    String roleId = Splitter.on(".").split(roleExpr).iterator().next();
    return explorer.getById(roleId);
  }

  @MixinMethod(documented=true)
  public String getLabel(Element element) {
    // Only domain classes, attributes and roles are accepted; anything else fails with
    // IllegalArgumentException.
    checkArgument(DomainClassElements.is(element) 
           ||  AttributeElements.is(element) 
           ||  RoleElements.is(element), 
           "%s is not a domain class, attribute or association role element", element);
    
    // An empty or missing name falls back to the element's id.
    String name = Strings.emptyToNull(element.attributeValue("name"));
    return MoreObjects.firstNonNull(name, element.attributeValue("id"));
  }
  

  /**
   * Matches "op(inner)" where op has no whitespace; the lazy group must still reach the final ")",
   * so "sum(order.amount)" gives op "sum" and inner "order.amount".
   */
  private static final Pattern AGGREGATE_ATTR_EXPR = Pattern.compile("^(\\S+)\\((.+?)\\)$");
  /**
   * The attribute segment cannot contain a dot, so the optional prefix is everything before the
   * last dot: "a.b.c" gives roles "a.b" and attribute "c", and "c" alone gives no roles.
   */
  private static final Pattern PATH_ATTR_EXPR = Pattern.compile("^(?:(.+?)\\.)?([^\\.]+)$");
  
  public AttributeExpressionInfo getAttributeExpressionInfo(String attrExpr) {
    // The aggregate wrapper is removed first, then the path is split, so "sum(order.amount)"
    // yields operator "sum", role "order" and attribute "amount".
    Preconditions.checkArgument(!attrExpr.isEmpty(), "Empty attribute expression");
    
    String attrId = attrExpr;
    String aggregateOp = null;
    String roleIds = null;
    
    Matcher m = AGGREGATE_ATTR_EXPR.matcher(attrId);
    if(m.matches()) {
      aggregateOp = m.group(1);
      attrId = m.group(2);
    }
    
    m = PATH_ATTR_EXPR.matcher(attrId);
    if(m.matches()) {
      roleIds = m.group(1);
      attrId = m.group(2);
    }
    
    List<Element> roles = Lists.newArrayList();
    
    if(roleIds != null) {
      for(String roleId : Splitter.on(".").split(roleIds)) {
        // Each role id is resolved through getById, so an unknown id fails here rather than being
        // skipped.
        roles.add(explorer.getById(roleId));
      }
    }
    
    return new AttributeExpressionInfo(aggregateOp, explorer.getById(attrId), roles);
  }
  
  @MixinMethod(documented=true)
  public String getAttributeExpressionLabel(String attrExpr) {
    Preconditions.checkArgument(!attrExpr.isEmpty(), "Empty attribute expression");
    // An expression that is itself an element id is labelled like any element through getLabel.
    Optional<Element> attr = explorer.getByIdOptional(attrExpr);

    if (attr.isPresent()) {
      return getLabel(attr.get());
    } else {
      final AttributeExpressionInfo attrExprInfo = getAttributeExpressionInfo(attrExpr);
      final String aggregateOp = attrExprInfo.getAggregateOperand().orNull();
      final Element attrElem = attrExprInfo.getAttribute();
      StringBuilder name = new StringBuilder();
      // Any operator starting with "count" is shown as "count(" plus the name of the attribute's
      // domain class. For example "count(order.id)", where id belongs to class Order, gives
      // "count(Order)".
      if (aggregateOp != null && aggregateOp.startsWith("count")) {
        name.append("count(");
        if (attrElem != null) {
          name.append(AttributeElements.getDomainClass(attrElem).attributeValue("name", ""));
        }
      } else if (aggregateOp != null) {
        // Other aggregates show the operator around the attribute's name, such as "sum(Amount)";
        // an attribute with no name shows as "sum()".
        name.append(aggregateOp).append("(").append(attrElem.attributeValue("name", ""));
      } else
        name.append(attrElem.attributeValue("name", ""));
        
      if (aggregateOp != null)
        name.append(")");
      return name.toString();
    }
  }

  @MixinMethod(documented=true)
  public String getAttributeExpressionImportLabel(String attrExpr) {
    Preconditions.checkArgument(!attrExpr.isEmpty(), "Empty attribute expression");
    
    // In batch mode the raw expression is returned unchanged and nothing is resolved.
    if (context.isBatchMode()) {
      return attrExpr;
    }
    
    final AttributeExpressionInfo attrExprInfo = getAttributeExpressionInfo(attrExpr);
    final String aggregateOp = attrExprInfo.getAggregateOperand().orNull();
    final Element attrElem = attrExprInfo.getAttribute();
    final List<Element> roles = attrExprInfo.getRoles();

    StringBuilder s = new StringBuilder();

    if (aggregateOp != null) 
      s.append(aggregateOp).append("(");

    // Role labels are written in path order, each followed by a dot. For "sum(orders.amount)" with
    // labels "Orders" and "Amount" the result is "sum(Orders.Amount)".
    if (!roles.isEmpty()) {
      for (Element role : roles)
        s.append(getLabel(role)).append(".");
    } 
    
    s.append(getLabel(attrElem));

    if (aggregateOp != null)
      s.append(")");

    return s.toString();
  }
}
