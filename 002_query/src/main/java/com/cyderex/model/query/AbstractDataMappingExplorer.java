/*
 * Derives Java-style class, package and field names for domain-model elements, using settings from
 * the project's domain model such as the base package name and the qualified-entity flag. Most
 * lookups are computed by an initializer passed to the shared cache and keyed on their argument.
 * getClassInfo combines getPackageName with getClassName, and field expressions resolve ids
 * through the wrapped explorer. Any path that reads the domain model throws
 * UnsupportedOperationException when the project has none.
 */
package com.cyderex.model.query;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.cyderex.commons.lang.ClassHelper;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.ProjectType;
import com.cyderex.model.elements.DomainClassElements;
import com.cyderex.model.elements.DomainElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.problems.IllegalIdException;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.domain.ClassInfo;

import java.util.List;

import org.dom4j.Element;

public abstract class AbstractDataMappingExplorer<X extends Explorer> extends
		AbstractSpecialExplorer<X> {
	protected AbstractDataMappingExplorer(X explorer) {
		super(explorer);
	}

	/**
	 * True only when the domain model's useQualifiedEntities attribute is exactly "true"; a
	 * missing attribute gives false.
	 */
	public boolean useQualifiedClassNames() {
		return "true".equals(doGetDomainModel().attributeValue("useQualifiedEntities"));
	}

	@MixinMethod(documented = true)
	public String getClassName(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Cache.Initializer1<Element, String>() {
	    public String init(Element dclass) {
				String name = MElements.getName(dclass);
				return ClassHelper.toValidClassName(name);
      }
		});
	}
	
	@MixinMethod(documented = true)
	public ClassInfo getClassInfo(final Element dclass) {
		DomainClassElements.checkArgument(dclass);
		return cache.get(dclass, new Cache.Initializer1<Element, ClassInfo>() {
	    public ClassInfo init(Element dclass) {
				// The qualified name is the element's package plus its class name, so package
				// "com.x.a" and class "Order" give "com.x.a.Order".
				String name = new StringBuilder(getPackageName(dclass))
					.append(".").append(getClassName(dclass)).toString();
				return new ClassInfo(name, useQualifiedClassNames());
      }
		});
	}
	
	@MixinMethod(documented = true)
	public String getPackageName() {
		return cache.get(new Cache.Initializer0<String>() {
	    public String init() {
				String packageName = doGetDomainModel().attributeValue("packageName");
				// The domain model's packageName wins, and the subclass default is used only when
				// that attribute is absent; an empty value is kept as it is.
				if (packageName == null) {
					packageName = doGetDefaultPackageName();
				}
				ProjectType projectType = context.getProjectType();
				// Web model and module projects get the project id appended as a further segment,
				// so base "com.x" and project id "m1" give "com.x.m1".
				if (projectType == ProjectType.WEBMODEL || projectType == ProjectType.MODULE) {
					packageName = new StringBuilder(packageName)
						.append(".").append(WebProjectElements.getId(context.getProject()))
						.toString();
				}
				return packageName;
      }
		});
	}

	@MixinMethod(documented = true)
	public String getPackageName(final Element domainElement) {
		DomainElements.checkArgument(domainElement);
		return cache.get(domainElement, new Cache.Initializer1<Element, String>() {
	    public String init(Element domainElement) {
				ProjectType projectType = context.getProjectType();
				// The element's own ownerProjectId takes priority; otherwise the loop takes it
				// from the first ancestor package, in iteration order, that has a non-empty one.
				String ownerProjectId = domainElement.attributeValue("ownerProjectId", "");
				List<String> packageNames = Lists.newArrayList();				
				for (Element pkg : DomainElements.getAncestorPackages(domainElement)) {
					if (Strings.isNullOrEmpty(ownerProjectId)) {
						ownerProjectId = pkg.attributeValue("ownerProjectId", "");
					}
					// Inserting at index 0 reverses the iteration order, so ancestors iterated as
					// b then a give segments [a, b].
					packageNames.add(0, ClassHelper.toValidPackageName(MElements.getName(pkg)));
				}
				// An owner project other than the data model project adds its id as a segment;
				// with no owner, web model and module projects add their own project id instead.
				if (!Strings.isNullOrEmpty(ownerProjectId)) {
					String dmProjectId = context.getProject().attributeValue("dataModelProjectId");
					if (!ownerProjectId.equals(dmProjectId)) {
						packageNames.add(0, ownerProjectId);
					}
				} else if (projectType == ProjectType.WEBMODEL || projectType == ProjectType.MODULE) {
					packageNames.add(0, MElements.getId(context.getProject()));
				}
				String basePackageName = doGetDomainModel().attributeValue("packageName");
				if (basePackageName == null) {
					basePackageName = doGetDefaultPackageName();
				}
				// The base package goes first, so owner "p", segments [a, b] and base "com.x" join
				// to "com.x.p.a.b".
				packageNames.add(0, basePackageName);
				return Joiner.on('.').join(packageNames);
      }
		});
	}
	
	protected abstract String doGetDefaultPackageName();
	
	public abstract String getFieldName(final Element domainElement);
	
	@MixinMethod(documented=true)
	public String getFieldName(final String attrOrRoleExpr) {
		Preconditions.checkNotNull(attrOrRoleExpr);	
		return cache.get(attrOrRoleExpr, new Cache.Initializer1<String, String>() {
	    public String init(String fieldExpr) {
				// Without a "$" the whole expression must be an id, and the exception for an
				// unknown id reaches the caller.
				if (!fieldExpr.contains("$")) {
					return getFieldName(explorer.getById(fieldExpr));
				}
				List<String> fieldNames = Lists.newArrayList();
				// Each "$"-separated token is resolved as an id where possible and otherwise kept
				// as literal text, so for "a1$x$b2", where a1 and b2 name fields foo and bar and x
				// is no id, the result is "foo_x_bar".
				for (String token : Splitter.on("$").split(fieldExpr)) {
					try {
					  Element attrOrRole = explorer.getById(token);
					  fieldNames.add(getFieldName(attrOrRole));
					} catch (IllegalIdException e) {
					  fieldNames.add(token);
					}
				}
				return Joiner.on('_').join(fieldNames);
      }
		});
	}
	
	public abstract boolean isDerived(Element attrOrRole);
	
	public abstract boolean isSimpleDerived(Element attrOrRole);
	
	protected final Element doGetDomainModel() {
		Optional<Element> domainModel = WebProjectElements.getDomainModel(context.getProject());
		if (!domainModel.isPresent()) {
			throw new UnsupportedOperationException("Project has no domain model");
		}
		return domainModel.get();
	}

}
