/*
 * Splits a dotted class name into its simple and package parts and picks the full or simple form
 * as the mapped name.
 */
package com.cyderex.model.query.domain;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;

public final class ClassInfo {
	
	private final String name;
	
	private final String simpleName;
	
	private final String packageName;
	
	private final String mappedName;

	public ClassInfo(String name, boolean useQualifiedName) {
		this.name = Preconditions.checkNotNull(name);
		// "a.b.Foo" gives "Foo" and "a.b"; a name with no dot gives an empty simple name and the
		// whole name as package.
		this.simpleName = StringUtils.substringAfterLast(name, ".");
		this.packageName = StringUtils.substringBeforeLast(name, ".");
		this.mappedName = useQualifiedName ? this.name : this.simpleName;
	}

	public String getName() {
		return name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public String getMappedName() {
		return mappedName;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
