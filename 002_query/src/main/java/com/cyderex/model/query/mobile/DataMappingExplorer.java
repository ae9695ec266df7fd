/*
 * Answers mapping questions about a mobile domain model for code generation. It builds class names
 * for the set, association and auxiliary types, and turns attribute and role names into camel-case
 * field names that avoid JavaScript reserved words. It decides whether classes, attributes, roles
 * and associations map to a server, which it reads from attributes such as "serverClass",
 * "serverResourceMethods" and "serverProperty". It also works out each class's synchronization
 * policy by walking up the element tree. Most results are fetched through the inherited cache,
 * whose initializer computes the value from the dom4j element.
 */
package com.cyderex.model.query.mobile;

import static com.google.common.base.Preconditions.checkArgument;
import static com.cyderex.model.elements.AttributeElements.getSpecialBehavior;
import static java.lang.String.format;
import static java.util.Arrays.asList;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSet.Builder;
import com.cyderex.commons.dom4j.Elements2;
import com.cyderex.commons.lang.ClassHelper;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.domain.Cardinality;
import com.cyderex.model.domain.ServiceMethodType;
import com.cyderex.model.domain.SpecialBehavior;
import com.cyderex.model.elements.AssociationElements;
import com.cyderex.model.elements.AttributeElements;
import com.cyderex.model.elements.DomainClassElements;
import com.cyderex.model.elements.DomainModelElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.RoleElements;
import com.cyderex.model.mobile.Constants;
import com.cyderex.model.mobile.domain.SynchronizationPolicy;
import com.cyderex.model.mobile.problems.MissingServerMappingException;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.AbstractDataMappingExplorer;
import com.cyderex.model.query.cache.Cache.Initializer1;
import com.cyderex.model.query.domain.ClassInfo;
import com.cyderex.model.query.domain.SpecialConstraint;
import com.cyderex.model.query.mixin.OptionalToNullable;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * Every query takes a dom4j element and first checks that it has the expected kind, so a wrong
 * element fails fast with an IllegalArgumentException.
 */
public final class DataMappingExplorer extends AbstractDataMappingExplorer<MobileExplorer> {

	/**
	 * Appended to a generated class name to name its collection type, e.g. "pkg.Order" becomes
	 * "pkg.OrderSet".
	 */
	private static final String SET_NAME_SUFFIX = "Set";

	// field names clashing with JavaScript keywords, reserved words and common properties
	private static final ImmutableSet<String> RESERVED_FIELD_NAMES;
	static {
		// The set is checked against the already camel-cased field name, so each entry must be
		// spelled exactly as the generated name would be, because the check is case-sensitive.
		Builder<String> builder = ImmutableSet.builder();
		// keywords
		builder.addAll(asList( //
				"break", "case", "class", "catch", "const", "continue", //
				"debugger", "default", "delete", "do", "else", //
				"export", "extends", "finally", "for", "function", "if", //
				"import", "in", "instanceof", "let", "new", "return", //
				"super", "switch", "this", "throw", "try", "typeof", //
				"var", "void", "while", "with", "yield"));

		// future reserved words
		builder.addAll(asList( //
				"enum", "await", "implements", "package", //
				"protected", "static", "interface", "private"));
		// Older reserved words that are still rejected as identifiers by some JavaScript engines.
		builder.addAll(asList( //
				"abstract", "boolean", "byte", "char", "double", //
				"final", "float", "goto", "int", "long", "native", //
				"short", "synchronized", "transient", "volatile"));

		// unsafe identifiers
		builder.addAll(asList( //
				"entries", "every", "filter", "join", "keys", //
				"length", "limit", "map", "order", "reduce", //
				"reverse", "shift", "slice", "some", "sort", "values"));
		// Names that would shadow or clash with built-in JavaScript values and object machinery.
		builder.addAll(asList("undefined", "prototype"));
		RESERVED_FIELD_NAMES = builder.build();
	}

	/**
	 * Any run of characters other than ASCII letters and digits splits a name into words, e.g.
	 * "order-date 2" gives "order", "date" and "2".
	 */
	private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[^A-Za-z0-9]+");

	DataMappingExplorer(final MobileExplorer explorer) {
		super(explorer);
	}

	@Override
	protected String doGetDefaultPackageName() {
		return Constants.DEFAULT_PACKAGE_NAME;
	}

	@Override
	public boolean useQualifiedClassNames() {
		// Every ClassInfo built in this explorer passes this value, so all generated names are
		// treated as fully qualified.
		return true;
	}

	@MixinMethod
	public ClassInfo getSetClassInfo(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element dclass) {
				// The set type is derived from the plain class name, so a change to getClassInfo
				// also renames the set type.
				final String name = getClassInfo(dclass).getName();
				return new ClassInfo(name + SET_NAME_SUFFIX, useQualifiedClassNames());
			}
		});
	}

	@MixinMethod
	public ClassInfo getAssociationClassInfo(final Element assoc) {
		AssociationElements.checkArgument(assoc);
		return cache.get(assoc, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element assoc) {
				// The association name is made into a valid class name and then placed in the
				// explorer's package, e.g. "pkg" and "OrderLine" give "pkg.OrderLine".
				String assocName = MElements.getName(assoc);
				assocName = ClassHelper.toValidClassName(assocName);
				return new ClassInfo(getPackageName() + "." + assocName, useQualifiedClassNames());
			}
		});
	}

	@MixinMethod
	public ClassInfo getAssociationSetClassInfo(final Element assoc) {
		AssociationElements.checkArgument(assoc);
		return cache.get(assoc, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element assoc) {
				// Built on the association class name, e.g. "pkg.OrderLine" gives
				// "pkg.OrderLineSet".
				final String name = getAssociationClassInfo(assoc).getName();
				return new ClassInfo(name + SET_NAME_SUFFIX, useQualifiedClassNames());
			}
		});
	}

	@Override
	@MixinMethod(documented = true)
	public String getFieldName(final Element attrOrRole) {
		checkArgument(AttributeElements.is(attrOrRole) || RoleElements.is(attrOrRole), //
				"%s is neither an attribute nor an association role", attrOrRole);
		return cache.get(attrOrRole, new Initializer1<Element, String>() {
			@Override
			public String init(final Element attributeOrRole) {
				String name = MElements.getName(attributeOrRole);
				// omitEmptyStrings drops the empty pieces that leading, trailing or repeated
				// separators would create, so "_first__name_" gives only "first" and "name".
				List<String> parts = Splitter.on(SEPARATOR_PATTERN).omitEmptyStrings().splitToList(name);
				final StringBuilder s = new StringBuilder();
				for (String part : parts) {
					// The first word keeps its case and later words are capitalized, e.g. "first
					// name" gives "firstName", but "First name" gives "FirstName".
					if (s.length() > 0) {
						part = StringUtils.capitalize(part);
					}
					s.append(part);
				}
				name = s.toString();

				// protect field names against js keywords
				if (RESERVED_FIELD_NAMES.contains(name)) {
					name = "_" + name;
				}

				return name;
			}
		});
	}

	/**
	 * Appended to a class or set name to name its auxiliary type, e.g. "pkg.OrderSet" becomes
	 * "pkg.OrderSet__Aux".
	 */
	private static final String AUXILIARY_NAME_SUFFIX = "__Aux";

	@MixinMethod
	public String getAssociationRoleFieldName(final Element role) {
		// Source and target classes are resolved through the domain model, so the role must belong
		// to an association known to it.
		final Element dclass = explorer.domainModel().getSourceDomainClass(role);
		final Element targetDclass = explorer.domainModel().getTargetDomainClass(role);

		// TODO depends on name / direct-inverse definition
		final String className = getClassName(dclass).toLowerCase();
		// In a self-association both roles would get the same lowercase class name, so they are
		// told apart by element name: "AssociationRole1" gives "person_1" and any other role name
		// gives "person_2".
		if (dclass == targetDclass) {
			return className + ("AssociationRole1".equals(role.getName()) ? "_1" : "_2");
		}
		return className;
	}

	/**
	 * Because this is false for every element, no attribute or role is left out as derived when
	 * mapping code is generated.
	 */
	@Override
	public boolean isDerived(final Element domainElement) {
		// no domain element is treated as derived
		return false;
	}

	@Override
	public boolean isSimpleDerived(final Element domainElement) {
		return false;
	}

	/**
	 * this is the real meaningful definition of 'weak role'
	 */
	@MixinMethod(documented = true)
	public boolean isWeakRole(final Element role) {
		// Decision table: a direct role is weak only when it is many and its opposite is one. An
		// inverse role is weak unless it is one and its opposite is many. For example, an inverse
		// one-to-one role is weak, and an inverse role of max one facing a many role is not.
		RoleElements.checkArgument(role);
		final Element oppositeRole = explorer.domainModel().getOppositeRole(role);
		final boolean many = RoleElements.getMaxCardinality(role) == Cardinality.MANY;
		final boolean oppositeMany = RoleElements.getMaxCardinality(oppositeRole) == Cardinality.MANY;
		if (RoleElements.isInverse(role)) {
			// case kn-1
			// case k1-1
			// case k1-n
			// case knm
			// left label card = n ==> right side (weak role)
			if (!many && (many || oppositeMany)) {
				return false;
			}
		} else if (!(many && !oppositeMany)) {
			return false;
		}
		return true;
	}

	/**
	 * A role is a foreign key role when it has maximum cardinality one and is not weak.
	 */
	@MixinMethod
	public boolean isForeignKeyRole(final Element role) {
		// A single-valued role such as the inverse side of a one-to-many is a foreign key, while a
		// single-valued role found weak by isWeakRole is not.
		return RoleElements.getMaxCardinality(role) == Cardinality.ONE && !isWeakRole(role);
	}

	@MixinMethod
	public ClassInfo getAuxiliaryClassInfo(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element dclass) {
				// The auxiliary types follow the same pattern as the set types, with each built on
				// the name it extends, so renaming the base class renames all four derived types.
				final String name = getClassInfo(dclass).getName();
				return new ClassInfo(name + AUXILIARY_NAME_SUFFIX, useQualifiedClassNames());
			}
		});
	}

	@MixinMethod
	public ClassInfo getAuxiliarySetClassInfo(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element dclass) {
				final String name = getSetClassInfo(dclass).getName();
				return new ClassInfo(name + AUXILIARY_NAME_SUFFIX, useQualifiedClassNames());
			}
		});
	}

	@MixinMethod
	public ClassInfo getAssociationAuxiliaryClassInfo(final Element assoc) {
		AssociationElements.checkArgument(assoc);
		return cache.get(assoc, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element assoc) {
				final String name = getAssociationClassInfo(assoc).getName();
				return new ClassInfo(name + AUXILIARY_NAME_SUFFIX, useQualifiedClassNames());
			}
		});
	}

	@MixinMethod
	public ClassInfo getAssociationAuxiliarySetClassInfo(final Element assoc) {
		AssociationElements.checkArgument(assoc);
		return cache.get(assoc, new Initializer1<Element, ClassInfo>() {
			@Override
			public ClassInfo init(final Element assoc) {
				final String name = getAssociationSetClassInfo(assoc).getName();
				return new ClassInfo(name + AUXILIARY_NAME_SUFFIX, useQualifiedClassNames());
			}
		});
	}

	/**
	 * Classes with these ids are never reported as mapped, even when they declare a server class.
	 */
	private static final Set<String> UNMAPPABLE_DCLASS_IDS = ImmutableSet.of("MRole");

	@MixinMethod
	public boolean isServerMappedDomainClass(final Element dclass, final ServiceMethodType... methodTypes) {
		DomainClassElements.checkArgument(dclass);
		// The order of checks matters. The excluded ids and a missing "serverClass" rule out any
		// mapping. With no method types, having a server class is enough. The "MUser" class is
		// rejected only when specific method types are asked for. Otherwise one supported method
		// type is enough.
		if (UNMAPPABLE_DCLASS_IDS.contains(dclass.attributeValue("id"))) {
			return false;
		}
		if (Strings.isNullOrEmpty(dclass.attributeValue("serverClass"))) {
			return false;
		}
		if (methodTypes.length <= 0) {
			return true;
		}
		if ("MUser".equals(dclass.attributeValue("id"))) {
			return false;
		}
		for (final ServiceMethodType methodType : methodTypes) {
			if (doIsServerMethodSupported(dclass, methodType)) {
				return true;
			}
		}
		return false;
	}

	private boolean doIsServerMethodSupported(final Element dclass, final ServiceMethodType methodType) {
		// The set of supported methods is parsed once per class from the tokens of
		// "serverResourceMethods" and kept as an unmodifiable EnumSet. A mapped class that lists
		// no methods throws MissingServerMappingException, but only when a method type is queried.
		final Set<ServiceMethodType> supportedMethodTypes = cache.get(dclass, //
				new Initializer1<Element, Set<ServiceMethodType>>() {
					@Override
					public Set<ServiceMethodType> init(final Element dclass) {
						Set<ServiceMethodType> methodTypes = EnumSet.noneOf(ServiceMethodType.class);
						for (final String methodTypeValue : Elements2.attributeTokens(dclass, //
								"serverResourceMethods")) {
							final ServiceMethodType methodType = ServiceMethodType.forAttributeValue(methodTypeValue);
							methodTypes.add(methodType);
						}

						if (methodTypes.isEmpty()) {
							throw new MissingServerMappingException(
									format("Mapped class does not specify any server resource method - %s", dclass));
						}
						return Collections.unmodifiableSet(methodTypes);
					}
				});
		return supportedMethodTypes.contains(methodType);
	}

	@MixinMethod
	public String getMappedServerResource(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		// Checks mapping without method types, so a class only needs a server class here and its
		// resource methods are not validated.
		checkArgument(isServerMappedDomainClass(dclass), "Class is not mapped - %s", dclass);
		final String serverResource = dclass.attributeValue("serverResource");
		// Being mapped does not require a resource, so a missing or empty "serverResource" is
		// reported here instead.
		if (Strings.isNullOrEmpty(serverResource)) {
			throw new MissingServerMappingException(
					format("Mapped class does not specify any server resource - %s", dclass));
		}
		return serverResource;
	}

	@MixinMethod
	public boolean isServerMappedAssociation(final Element assoc, final ServiceMethodType... methodTypes) {
		final Element role1 = AssociationElements.getDirectRole(assoc);
		final Element role2 = AssociationElements.getInverseRole(assoc);
		// An association counts as mapped as soon as either role is mapped. When method types are
		// given, one type supported by either role's owning class is enough.
		if (methodTypes.length <= 0) {
			return isServerMappedRole(role1) || isServerMappedRole(role2);
		} else {
			for (final ServiceMethodType methodType : methodTypes) {
				if (isServerMappedRole(role1, methodType) || isServerMappedRole(role2, methodType)) {
					return true;
				}
			}
			return false;
		}
	}

	@MixinMethod
	public boolean isServerMappedAttribute(final Element attr, final ServiceMethodType... methodTypes) {
		AttributeElements.checkArgument(attr);
		// An attribute needs its own "serverAttribute" and also its owning class to be mapped for
		// the requested method types.
		if (Strings.isNullOrEmpty(attr.attributeValue("serverAttribute"))) {
			return false;
		}
		final Element dclass = AttributeElements.getDomainClass(attr);
		return isServerMappedDomainClass(dclass, methodTypes);
	}

	@MixinMethod
	public boolean isServerMappedRole(final Element role, final ServiceMethodType... methodTypes) {
		RoleElements.checkArgument(role);
		if (Strings.isNullOrEmpty(role.attributeValue("serverProperty"))) {
			return false;
		}
		final Element assoc = RoleElements.getAssociation(role);
		final Element dclass;
		// A direct role belongs to the association's source class and an inverse role to its
		// target class, and that class decides whether the role is mapped.
		if (RoleElements.isDirect(role)) {
			dclass = AssociationElements.getSource(assoc);
		} else {
			dclass = AssociationElements.getTarget(assoc);
		}
		return isServerMappedDomainClass(dclass, methodTypes);
	}

	@MixinMethod
	public String getMappedServerProperty(final Element attrOrRole) {
		// Elements that are neither attributes nor roles fail the role check with an
		// IllegalArgumentException before any attribute is read.
		if (AttributeElements.is(attrOrRole)) {
			checkArgument(isServerMappedAttribute(attrOrRole), "Attribute is not mapped - %s", attrOrRole);
		} else {
			checkArgument(RoleElements.is(attrOrRole), //
					"Element is not an attribute nor an association role - %s", attrOrRole);
			checkArgument(isServerMappedRole(attrOrRole), "Role is not mapped - %s", attrOrRole);
		}
		// Attributes are mapped by "serverAttribute", roles by "serverProperty".
		final String serverProperty = attrOrRole.attributeValue(
				AttributeElements.is(attrOrRole) ? "serverAttribute" : "serverProperty");
		// Only reachable when the mapping checks above pass, so it guards the value that is
		// returned.
		if (Strings.isNullOrEmpty(serverProperty)) {
			throw new MissingServerMappingException(
					format("Mapped attribute or association role does not specify any server property - %s",
							attrOrRole));
		}
		return serverProperty;
	}

	@MixinMethod
	@MixinConverter(OptionalToNullable.class)
	public Optional<Element> getRemoteOidAttribute(final Element dclass) {
		// A mapped class must have exactly one remote-oid attribute, otherwise
		// doGetSingleSpecialAttribute throws. An unmapped class gives absent without looking at
		// its attributes.
		if (!isServerMappedDomainClass(dclass)) {
			return Optional.absent();
		}
		return Optional.of(doGetSingleSpecialAttribute(dclass, SpecialBehavior.REMOTE_OID));
	}

	@MixinMethod
	@MixinConverter(OptionalToNullable.class)
	public Optional<Element> getCreateTimestampAttribute(final Element dclass) {
		// The create and update timestamps are required only when the class supports the matching
		// server method, so a class without CREATE has no create-timestamp attribute.
		if (!isServerMappedDomainClass(dclass, ServiceMethodType.CREATE)) {
			return Optional.absent();
		}
		return Optional.of(doGetSingleSpecialAttribute(dclass, SpecialBehavior.UNSENT_CREATE_TIMESTAMP));
	}

	@MixinMethod
	@MixinConverter(OptionalToNullable.class)
	public Optional<Element> getUpdateTimestampAttribute(final Element dclass) {
		if (!isServerMappedDomainClass(dclass, ServiceMethodType.UPDATE)) {
			return Optional.absent();
		}
		return Optional.of(doGetSingleSpecialAttribute(dclass, SpecialBehavior.UNSENT_UPDATE_TIMESTAMP));
	}

	/**
	 * Zero or more than one attribute with the behavior counts as a malformed model, and both
	 * cases throw MalformedModelException.
	 */
	private Element doGetSingleSpecialAttribute(final Element dclass, final SpecialBehavior specialBehavior) {
		final List<Element> attrs = explorer.domainModel().getSpecialAttributes(dclass, specialBehavior);
		if (attrs.isEmpty()) {
			throw new MalformedModelException(
					format("Class has no %s attribute - %s", specialBehavior, dclass));
		} else if (attrs.size() > 1) {
			throw new MalformedModelException(
					format("Class has multiple %s attribute - %s", specialBehavior, dclass));
		}
		return attrs.get(0);
	}

	@MixinMethod
	public Collection<Element> getLocalTrackedAttributes(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Initializer1<Element, Collection<Element>>() {
			@Override
			public Collection<Element> init(final Element dclass) {
				// Only classes sent to the server by UPDATE track local changes, so every other
				// class gets an empty list.
				if (!isServerMappedDomainClass(dclass, ServiceMethodType.UPDATE)) {
					return ImmutableList.of();
				}
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				for (final Element attr : explorer.domainModel().getAttributes(dclass)) {
					// Attributes whose special behavior forbids change are never sent, so they are
					// not tracked.
					final SpecialBehavior behavior = getSpecialBehavior(attr).orNull();
					if (behavior != null) {
						final Set<SpecialConstraint> constraints = SpecialConstraint.getAllByBehavior(behavior);
						// skip unsent
						if (constraints.contains(SpecialConstraint.CHANGE_FORBIDDEN)) {
							continue;
						}
					}
					// The class is already known to be mapped, so an attribute only needs its own
					// server attribute to be tracked.
					if (Strings.isNullOrEmpty(attr.attributeValue("serverAttribute"))) {
						continue;
					}
					result.add(attr);
				}
				return result.build();
			}
		});
	}

	@MixinMethod
	public Collection<Element> getLocalTrackedOutgoingRoles(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Initializer1<Element, Collection<Element>>() {
			@Override
			public Collection<Element> init(final Element dclass) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				for (final Element role : explorer.domainModel().getOutgoingRoles(dclass)) {
					// Local tracking keeps foreign-key roles whose association is mapped for
					// UPDATE, unlike getRemoteTrackedOutgoingRoles, which accepts any mapped
					// association.
					if (isForeignKeyRole(role)) {
						if (isServerMappedAssociation(RoleElements.getAssociation(role),
								ServiceMethodType.UPDATE)) {
							result.add(role);
						}
					}
				}
				return result.build();
			}
		});
	}

	@MixinMethod
	public Collection<Element> getRemoteTrackedOutgoingRoles(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Initializer1<Element, Collection<Element>>() {
			@Override
			public Collection<Element> init(final Element dclass) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				for (final Element role : explorer.domainModel().getOutgoingRoles(dclass)) {
					if (isForeignKeyRole(role)) {
						if (isServerMappedAssociation(RoleElements.getAssociation(role))) {
							result.add(role);
						}
					}
				}
				return result.build();
			}
		});
	}

	/**
	 * Used when no element from the class up to the domain model sets any synchronization flag.
	 */
	private static final SynchronizationPolicy DEFAULT_MAPPED_SYNCHRONIZATION_POLICY = SynchronizationPolicy
			.startup();

	/**
	 * Unmapped classes do not synchronize unless an element marks them as manual.
	 */
	private static final SynchronizationPolicy DEFAULT_UNMAPPED_SYNCHRONIZATION_POLICY = SynchronizationPolicy
			.none();

	@MixinMethod
	public SynchronizationPolicy getSynchronizationPolicy(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		// Mapped and unmapped classes use separate resolvers, and each resolver reads its own set
		// of flags.
		if (isServerMappedDomainClass(dclass)) {
			return doGetMappedSynchronizationPolicy(dclass);
		} else {
			return doGetUnmappedSynchronizationPolicy(dclass);
		}
	}

	private SynchronizationPolicy doGetMappedSynchronizationPolicy(final Element element) {
		// Resolves the policy for the element and then its parents, stopping at the domain-model
		// element, which supplies the default. Each result is cached per element, so sibling
		// classes reuse the policy already computed for their parent.
		return cache.get(element, new Initializer1<Element, SynchronizationPolicy>() {
			@Override
			public SynchronizationPolicy init(final Element element) {
				final SynchronizationPolicy parentPolicy;
				if (DomainModelElements.is(element)) {
					parentPolicy = DEFAULT_MAPPED_SYNCHRONIZATION_POLICY;
				} else {
					parentPolicy = doGetMappedSynchronizationPolicy(element.getParent());
				}
				// Only the exact string "true" sets a flag, and a non-numeric "dataSyncInterval"
				// makes Integer.valueOf throw NumberFormatException.
				final boolean manual = "true".equals(element.attributeValue("dataSyncManual"));
				final boolean onReopen = "true".equals(element.attributeValue("dataSyncOnReopen"));
				final boolean periodically = "true".equals(element.attributeValue("dataSyncPeriodically"));
				final String intervalString = element.attributeValue("dataSyncInterval");
				final Integer interval = !Strings.isNullOrEmpty(intervalString) ? Integer.valueOf(intervalString)
						: null;
				// An element that sets any flag fully replaces the inherited policy. Priority is
				// manual, then periodically, then on reopen. For example, "dataSyncOnReopen"
				// without an interval gives startupAndOnReopen(0), while periodically without an
				// interval throws.
				if (manual || onReopen || periodically) {
					if (manual) {
						return SynchronizationPolicy.manual();
					} else if (periodically) {
						if (interval == null) {
							throw new MalformedModelException("Interval required for synchronizing periodically");
						}
						return SynchronizationPolicy.startupAndPeriodically(interval);
					} else if (onReopen) {
						final int actualInterval = (interval != null) ? interval.intValue() : 0;
						return SynchronizationPolicy.startupAndOnReopen(actualInterval);
					} else {
						return SynchronizationPolicy.startup();
					}
				} else {
					return parentPolicy;
				}
			}
		});
	}

	private SynchronizationPolicy doGetUnmappedSynchronizationPolicy(final Element element) {
		return cache.get(element, new Initializer1<Element, SynchronizationPolicy>() {
			@Override
			public SynchronizationPolicy init(final Element element) {
				final SynchronizationPolicy parentPolicy;
				if (DomainModelElements.is(element)) {
					parentPolicy = DEFAULT_UNMAPPED_SYNCHRONIZATION_POLICY;
				} else {
					parentPolicy = doGetUnmappedSynchronizationPolicy(element.getParent());
				}
				// Only "dataSyncManual" is read for unmapped classes, so periodic and reopen flags
				// on them have no effect.
				final boolean manual = "true".equals(element.attributeValue("dataSyncManual"));
				if (manual) {
					return SynchronizationPolicy.manual();
				} else {
					return parentPolicy;
				}
			}
		});
	}
}
