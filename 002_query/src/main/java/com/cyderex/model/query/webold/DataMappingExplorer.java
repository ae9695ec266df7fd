/*
 * Answers how domain classes, attributes, associations, roles and generalizations map onto
 * database tables and columns, reading db-prefixed attributes and db:JoinColumn children of dom4j
 * elements. isValidMapping dispatches by element kind to private checks that share
 * doGetValidJoinColumnNames and doGetValidColumnNames, which return null when a column name is
 * missing or repeated. A static table lists, for each java.sql.Types code, the model data types a
 * column of that code can hold, and getCompatibleDataTypes reads it. Several answers are stored
 * per element in the cache field, and isAliveRole builds on isDerived and isWeakRole.
 */
package com.cyderex.model.query.webold;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.lang.ClassHelper;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.ElementNames;
import com.cyderex.model.domain.Cardinality;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.domain.Duration;
import com.cyderex.model.elements.AssociationElements;
import com.cyderex.model.elements.AttributeElements;
import com.cyderex.model.elements.DbDatabaseElements;
import com.cyderex.model.elements.DomainClassElements;
import com.cyderex.model.elements.DomainElements;
import com.cyderex.model.elements.GeneralizationElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.RoleElements;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.AbstractDataMappingExplorer;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.mixin.ListOfDataTypeToListOfString;
import com.cyderex.model.query.mixin.OptionalToNullable;
import com.cyderex.model.query.webold.domain.DatabaseInfo;
import com.cyderex.model.webold.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Element;

/**
 * Contains methods that are useful for inspecting the information about data
 * mapping.
 */
public final class DataMappingExplorer extends
		AbstractDataMappingExplorer<OldWebExplorer> {

	/**
	 * Keyed by a java.sql.Types code; the list multimap keeps each code's data types in the order
	 * they are put below, e.g. Types.DATE yields DATE, STRING, TEXT, TIMESTAMP. Codes with no
	 * entry fall back to STRING in getCompatibleDataTypes.
	 */
	private static final ListMultimap<Integer, DataType> DATA_TYPES_SQL_MAPPING;

	/**
	 * Every int value of a public static field of java.sql.Types, so that getCompatibleDataTypes
	 * can reject an int that is not a JDBC type code at all.
	 */
	private static final Set<Integer> VALID_SQL_TYPES;

	static {
		ImmutableListMultimap.Builder<Integer, DataType> mmap = ImmutableListMultimap
				.builder();
		mmap.putAll(Types.BIGINT, DataType.INTEGER, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.FLOAT, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.BIT, DataType.BOOLEAN, DataType.DECIMAL,
				DataType.FLOAT, DataType.INTEGER, DataType.STRING,
				DataType.TEXT);
		mmap.putAll(Types.BLOB, DataType.BLOB);
		mmap.putAll(Types.BOOLEAN, DataType.BOOLEAN);
		mmap.putAll(Types.CHAR, DataType.STRING, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.FLOAT, DataType.PASSWORD,
				DataType.TEXT);
		mmap.putAll(Types.CLOB, DataType.TEXT);
		mmap.putAll(Types.DATE, DataType.DATE, DataType.STRING, DataType.TEXT,
				DataType.TIMESTAMP);
		mmap.putAll(Types.DECIMAL, DataType.DECIMAL, DataType.BOOLEAN,
				DataType.FLOAT, DataType.INTEGER, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.DOUBLE, DataType.FLOAT, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.INTEGER, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.FLOAT, DataType.FLOAT, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.INTEGER, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.INTEGER, DataType.INTEGER, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.FLOAT, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.LONGVARBINARY, DataType.BLOB);
		mmap.putAll(Types.LONGVARCHAR, DataType.TEXT, DataType.BLOB,
				DataType.BOOLEAN, DataType.DATE, DataType.DECIMAL,
				DataType.FLOAT, DataType.INTEGER, DataType.PASSWORD,
				DataType.STRING, DataType.TIME, DataType.TIMESTAMP,
				DataType.URL);
		mmap.putAll(Types.NUMERIC, DataType.DECIMAL, DataType.BOOLEAN,
				DataType.FLOAT, DataType.INTEGER, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.REAL, DataType.FLOAT, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.INTEGER, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.SMALLINT, DataType.INTEGER, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.FLOAT, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.TIME, DataType.TIME, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT, DataType.TIMESTAMP);
		mmap.putAll(Types.TIMESTAMP, DataType.TIMESTAMP, DataType.DATE,
				DataType.PASSWORD, DataType.STRING, DataType.TEXT,
				DataType.TIME);
		mmap.putAll(Types.TINYINT, DataType.INTEGER, DataType.BOOLEAN,
				DataType.DECIMAL, DataType.FLOAT, DataType.PASSWORD,
				DataType.STRING, DataType.TEXT);
		mmap.putAll(Types.VARBINARY, DataType.BLOB);
		mmap.putAll(Types.VARCHAR, DataType.STRING, DataType.BLOB,
				DataType.BOOLEAN, DataType.DATE, DataType.DECIMAL,
				DataType.FLOAT, DataType.INTEGER, DataType.PASSWORD,
				DataType.TEXT, DataType.TIME, DataType.TIMESTAMP,
				DataType.URL);
		DATA_TYPES_SQL_MAPPING = mmap.build();

		ImmutableSet.Builder<Integer> set = ImmutableSet.builder();
		try {
			// getFields returns only public fields; non-static ones are skipped because
			// getInt(null) needs a static field.
			for (Field field : Types.class.getFields()) {
				if ((field.getModifiers() & Modifier.STATIC) == 0) {
					continue;
				}
				set.add(field.getInt(null));
			}
		} catch (Exception e) {
			// A failure here aborts class initialization, so any later use of the class fails.
			throw new RuntimeException("Error initializing valid SQL types", e);
		}
		VALID_SQL_TYPES = set.build();
	}

	DataMappingExplorer(OldWebExplorer explorer) {
		super(explorer);
	}

	/**
	 * True unless the domain model's usePureHibernateEntities attribute is exactly "true"; when
	 * the attribute is absent, equals gets null and the method returns true.
	 */
	public boolean useOptimizedAssociationQuery() {
		return !"true".equals(doGetDomainModel().attributeValue(
				"usePureHibernateEntities"));
	}

	/**
	 * Optionally returns a {@link DatabaseInfo} object that contains the
	 * information of the underlying database.
	 * 
	 * @param db
	 *            the database element
	 * @return the object
	 * @throws IllegalArgumentException
	 *             if the element is not {@code db:DbDatabase}
	 */
	public Optional<DatabaseInfo> getDatabaseInfo(Element db) {
		// The element kind is checked before the cache is used, so a wrong element never reaches
		// the initializer.
		DbDatabaseElements.checkArgument(db);
		return cache.get(db, new Cache.Initializer1<Element, Optional<DatabaseInfo>>() {
			@Override
			public Optional<DatabaseInfo> init(Element db) {
				// A database element without the TEMP_DBMETADATA child yields absent rather than
				// an error.
				Element metaData = db.element(ElementNames.TEMP_DBMETADATA);
				if (metaData == null) {
					return Optional.absent();
				}
				return Optional.of(new DatabaseInfo(metaData));
			}
		});
	}

	/**
	 * Generalizations are judged by their sub class and roles by their association, so both roles
	 * of one association always get the same answer.
	 */
	@MixinMethod(documented = true)
	public boolean isValidMapping(Element domainElement) {
		DomainElements.checkArgument(domainElement);
		if (AttributeElements.is(domainElement)) {
			return doIsValidMappingOnAttribute(domainElement);
		} else if (GeneralizationElements.is(domainElement)) {
			return isValidMapping(GeneralizationElements.getSub(domainElement));
		} else if (DomainClassElements.is(domainElement)) {
			return doIsValidMappingOnDomainClass(domainElement);
		} else if (RoleElements.is(domainElement)) {
			return isValidMapping(RoleElements.getAssociation(domainElement));
		} else if (AssociationElements.is(domainElement)) {
			return doIsValidMappingOnAssociation(domainElement);
		} else {
			// DomainElements.checkArgument has already rejected non-domain elements, so reaching
			// this line means a domain kind that none of the branches covers.
			throw new AssertionError("All domain element types should be handled");
		}
	}

	/**
	 * A class needs a database id and a table. A class with a generalization is keyed by that
	 * generalization's join columns; otherwise its key attributes' db:column values must all be
	 * non-empty and distinct. A class with no key attributes passes that step, because an empty
	 * list yields an empty set, not null.
	 */
	private boolean doIsValidMappingOnDomainClass(Element dclass) {
		assert DomainClassElements.is(dclass);
		if (Strings.isNullOrEmpty(dclass.valueOf("@db:database"))) {
			return false;
		}
		Optional<Element> gen = DomainClassElements
				.getOutgoingGeneralization(dclass);
		if (gen.isPresent()) {
			if (doGetValidJoinColumnNames(gen.get()) == null) {
				return false;
			}
		} else {
			List<Element> keyAtts = DomainClassElements.getKeyAttributes(dclass);
			if (doGetValidColumnNames(keyAtts, "@db:column") == null) {
				return false;
			}
		}
		return !Strings.isNullOrEmpty(dclass.valueOf("@db:table"));
	}

	/**
	 * A derived attribute must live in a separate table; any attribute with a table needs valid
	 * join columns; a column is required except in one BLOB case.
	 */
	private boolean doIsValidMappingOnAttribute(Element attr) {
		assert AttributeElements.is(attr);
		String table = attr.valueOf("@db:table");
		if (AttributeElements.isDerived(attr)
				&& Strings.isNullOrEmpty(table)) {
			return false;
		}
		if (!Strings.isNullOrEmpty(table) && doGetValidJoinColumnNames(attr) == null) {
			return false;
		}
		// Without a column, only a BLOB whose storageType attribute (no db prefix) is "database"
		// is valid.
		if (Strings.isNullOrEmpty(attr.valueOf("@db:column"))) {
			DataType type = AttributeElements.getType(attr);
			if (type == DataType.BLOB
					&& "database".equals(attr.attributeValue("storageType"))) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * An association needs a database id, a table, and non-empty, duplicate-free join columns on
	 * both roles.
	 */
	private boolean doIsValidMappingOnAssociation(Element assoc) {
		assert AssociationElements.is(assoc);
		if (Strings.isNullOrEmpty(assoc.valueOf("@db:database"))) {
			return false;
		}
		String table = assoc.valueOf("@db:table");
		if (Strings.isNullOrEmpty(table)) {
			return false;
		}
		Element dirRole = AssociationElements.getDirectRole(assoc);
		Element invRole = AssociationElements.getInverseRole(assoc);
		Set<String> columns1 = doGetValidJoinColumnNames(dirRole);
		Set<String> columns2 = doGetValidJoinColumnNames(invRole);
		if (columns1 == null || columns2 == null) {
			return false;
		}
		// Different column sets on the two roles are enough, e.g. direct {A_ID} and inverse {B_ID}
		// gives true.
		if (!columns1.equals(columns2)) {
			return true;
		}
		// The same column set on both roles is only accepted for a one-to-one association between
		// two distinct classes where neither is a superclass of the other.
		Cardinality sourceCard = RoleElements.getMaxCardinality(dirRole);
		Cardinality targetCard = RoleElements.getMaxCardinality(invRole);
		if (sourceCard != targetCard || sourceCard != Cardinality.ONE) {
			return false;
		}
		Element sourceDclass = AssociationElements.getSource(assoc);
		Element targetDclass = AssociationElements.getTarget(assoc);
		if (sourceDclass == targetDclass) {
			return false;
		}
		// Both directions are checked because either end may be the subclass.
		if (explorer.domainModel().getSuperDomainClassHierarchy(sourceDclass)
				.contains(targetDclass)) {
			return false;
		}
		if (explorer.domainModel().getSuperDomainClassHierarchy(targetDclass)
				.contains(sourceDclass)) {
			return false;
		}
		return true;
	}

	/**
	 * Having no db:JoinColumn children counts as invalid, unlike doGetValidColumnNames, which
	 * accepts an empty list.
	 */
	@Nullable
	private Set<String> doGetValidJoinColumnNames(Element domainElement) {
		assert DomainElements.is(domainElement);
		List<Element> joinColumns = Elements.elements(domainElement,
				ElementNames.DB_JOIN_COLUMN);
		if (joinColumns.isEmpty()) {
			return null;
		}
		return doGetValidColumnNames(joinColumns, "@name");
	}

	@Nullable
	private Set<String> doGetValidColumnNames(List<Element> elements, String columnNameXPath) {
		// Returns null at the first empty or repeated name, e.g. "ID", "ID" fails on the second
		// entry; otherwise returns the distinct names, with no order kept.
		Set<String> names = Sets.newHashSetWithExpectedSize(elements.size());
		for (Element element : elements) {
			String name = element.valueOf(columnNameXPath);
			if (Strings.isNullOrEmpty(name) || names.contains(name)) {
				return null;
			}
			names.add(name);
		}
		return names;
	}

	/**
	 * Tells whether a domain element is derived, either in the model or
	 * through its mapping (a view for domain classes and associations, a
	 * separate table for attributes).
	 * 
	 * @param domainElement
	 *            the domain element.
	 * @return true if the domain element is a derived element.
	 * 
	 * @see #isSimpleDerived
	 */
	@Override
	@MixinMethod(documented = true)
	public boolean isDerived(Element domainElement) {
		// A class or association counts as derived if the model marks it derived or db:isView is
		// "true"; an attribute counts as derived if the model marks it derived or it has a
		// db:table; a role counts only by the model flag.
		DomainElements.checkArgument(domainElement);
		if (DomainClassElements.is(domainElement)) {
			if (!DomainClassElements.isDerived(domainElement)
					&& !"true".equals(domainElement.valueOf("@db:isView"))) {
				return false;
			}
		} else if (AttributeElements.is(domainElement)) {
			// valueOf returns an empty string when the attribute is absent, so a missing db:table
			// compares equal to "".
			if (!AttributeElements.isDerived(domainElement)
					&& domainElement.valueOf("@db:table").equals("")) {
				return false;
			}
		} else if (AssociationElements.is(domainElement)) {
			if (!AssociationElements.isDerived(domainElement)
					&& !"true".equals(domainElement.valueOf("@db:isView"))) {
				return false;
			}
		} else if (RoleElements.is(domainElement)) {
			return RoleElements.isDerived(domainElement);
		} else {
			throw new AssertionError("All domain element types should be handled");
		}
		return true;
	}

	/**
	 * Tells whether a domain element is an attribute that is simple derived.
	 * 
	 * @param domainElement
	 *            the domain element
	 * @return true if the domain element is simple derived.
	 * @see #isDerived(Element)
	 */
	@Override
	@MixinMethod(documented = true)
	public boolean isSimpleDerived(Element domainElement) {
		// Elements that are not attributes give false instead of raising an error.
		if (AttributeElements.is(domainElement)
				&& AttributeElements.isSimpleDerived(domainElement)) {
			return true;
		}
		return false;
	}

	@MixinMethod(documented = true)
	@MixinConverter(OptionalToNullable.class)
	public Optional<String> getSchema(Element domainElement) {
		DomainElements.checkArgument(domainElement);
		Optional<Element> topMapped = DomainElements
				.getClosestTopMappedElement(domainElement);
		// The database is found through the closest top mapped element, so an element without one
		// is rejected with IllegalArgumentException.
		Preconditions.checkArgument(topMapped.isPresent(),
				"Element cannot have a mapping - %s", domainElement);
		Element db = doGetDatabase(topMapped.get());
		// When the database says ignoreSchema, the result is absent even if the element sets its
		// own db:schema.
		if ("true".equals(db.valueOf("@ignoreSchema"))) {
			return Optional.absent();
		}
		// The element's own db:schema takes precedence over the database's schema; empty strings
		// count as unset, so if both are empty the result is absent.
		String schema = Strings.emptyToNull(domainElement
				.valueOf("@db:schema"));
		if (schema == null) {
			schema = Strings.emptyToNull(db.valueOf("@schema"));
		}
		return Optional.fromNullable(schema);
	}

	@Override
	protected String doGetDefaultPackageName() {
		return Constants.DEFAULT_PACKAGE_NAME;
	}

	/**
	 * Computes the field name that is associated with an attributeOrRole.
	 *
	 * @param attrOrRole
	 *            the attribute or role
	 * @return the name
	 */
	@Override
	@MixinMethod(documented = true)
	public String getFieldName(Element attrOrRole) {
		Preconditions
				.checkArgument(AttributeElements.is(attrOrRole) || RoleElements.is(attrOrRole),
						"%s is neither an attribute nor an association role", attrOrRole);
		// The computed name is stored in the cache per element, so the conversion runs once for
		// each element.
		return cache.get(attrOrRole, new Cache.Initializer1<Element, String>() {
			@Override
			public String init(Element attributeOrRole) {
				String name = MElements.getName(attributeOrRole);
				return ClassHelper.toValidFieldName(name);
			}
		});
	}

	public boolean isBLOB(Element attr) {
		AttributeElements.checkArgument(attr);
		if (AttributeElements.getType(attr) == DataType.BLOB) {
			return true;
		}
		return false;
	}

	public boolean isCLOB(Element attr) {
		AttributeElements.checkArgument(attr);
		// A TEXT attribute counts as a CLOB only when db:clob is "true"; a BLOB never does.
		if (AttributeElements.getType(attr) == DataType.TEXT
				&& "true".equals(attr.valueOf("@db:clob"))) {
			return true;
		}
		return false;
	}

	@MixinMethod(documented = true)
	@MixinConverter(ListOfDataTypeToListOfString.class)
	public List<DataType> getCompatibleDataTypes(int sqlType) {
		// A code that is not in Types throws IllegalArgumentException; a valid code missing from
		// the table, such as Types.ARRAY, gives the single-element list [STRING].
		Preconditions.checkArgument(VALID_SQL_TYPES.contains(sqlType),
				"Invalid SQL type %s", sqlType);
		if (DATA_TYPES_SQL_MAPPING.containsKey(sqlType)) {
			return DATA_TYPES_SQL_MAPPING.get(sqlType);
		}
		return ImmutableList.of(DataType.STRING);
	}

	@MixinMethod(documented = true)
	public boolean isWeakRole(Element role) {
		RoleElements.checkArgument(role);
		Element oppositeRole = explorer.domainModel().getOppositeRole(role);
		boolean many = RoleElements.getMaxCardinality(role) == Cardinality.MANY;
		boolean oppositeMany = RoleElements.getMaxCardinality(oppositeRole) == Cardinality.MANY;
		if (RoleElements.isInverse(role)) {
			if (many || !oppositeMany) {
				return true;
			}
			return false;
		}
		if (many && !oppositeMany) {
			return true;
		}
		return false;
	}

	@MixinMethod(documented = true)
	public boolean isAliveRole(Element role) {
		RoleElements.checkArgument(role);
		return cache.get(role, new Cache.Initializer1<Element, Boolean>() {
			@Override
			public Boolean init(Element role) {
				if (isDerived(role)) {
					return false;
				}
				Element assoc = RoleElements.getAssociation(role);
				Element sourceDclass = AssociationElements.getSource(assoc);
				Element targetDclass = AssociationElements.getTarget(assoc);
				if (DomainClassElements.getDuration(sourceDclass) == Duration.VOLATILE
						|| DomainClassElements.getDuration(targetDclass) == Duration.VOLATILE) {
					return true;
				}
				Element oppositeRole = explorer.domainModel().getOppositeRole(role);
				if (RoleElements.getMaxCardinality(role) == Cardinality.MANY
						&& RoleElements.getMaxCardinality(oppositeRole) == Cardinality.MANY) {
					// By isWeakRole, in a many-to-many association this makes the direct role
					// alive and the inverse role not.
					return !isWeakRole(role);
				}
				// Otherwise look for an end class whose table is the association table; the source
				// is tried first, so it wins when both ends share that table.
				Element assocDclass = null;
				String assocTable = RoleElements.getAssociation(role).valueOf("@db:table");
				if (assocTable.equals(sourceDclass.valueOf("@db:table"))) {
					assocDclass = sourceDclass;
				} else if (assocTable.equals(targetDclass.valueOf("@db:table"))) {
					assocDclass = targetDclass;
				}
				if (assocDclass != null) {
					Set<String> roleColumns = Sets.newHashSet();
					// The role's join column names are compared with the key columns of that
					// class: the generalization's join columns for a subclass, otherwise the
					// db:column of all its key attributes.
					for (Element jc : Elements.selectElements(role, "db:JoinColumn")) {
						roleColumns.add(jc.attributeValue("name"));
					}
					Set<String> keyColumns = Sets.newHashSet();
					Optional<Element> gen = DomainClassElements.getOutgoingGeneralization(assocDclass);
					if (gen.isPresent()) {
						for (Element jc : Elements.selectElements(gen.get(), "db:JoinColumn")) {
							keyColumns.add(jc.attributeValue("name"));
						}
					} else {
						for (Element keyAttr : explorer.domainModel()
								.getAllKeyAttributes(assocDclass)) {
							keyColumns.add(keyAttr.valueOf("@db:column"));
						}
					}
					if (roleColumns.equals(keyColumns)) {
						return true;
					}
				}
				// The role is not alive when the association table belongs to neither end class or
				// when the column sets differ.
				return false;
			}
		});
	}
	
	private Element doGetDatabase(Element domainElement) {
		// A missing db:database attribute gives an empty id, which then reaches getByIdOptional.
		String dbId = domainElement.valueOf("@db:database");
		Optional<Element> db = explorer.getByIdOptional(dbId);
		if (!db.isPresent()) {
			// An id that resolves to no element means the model itself is inconsistent, so this
			// throws MalformedModelException rather than IllegalArgumentException.
			throw new MalformedModelException(String.format("Element is not associated with a database - %s", domainElement));
		}
		return db.get();
	}
}
