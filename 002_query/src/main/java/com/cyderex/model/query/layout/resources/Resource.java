package com.cyderex.model.query.layout.resources;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.cyderex.commons.dom4j.Elements2.attributeTokens;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.cyderex.commons.base.Version;
import com.cyderex.model.layout.resources.Type;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Element;

/**
 * Represents a resource of a style configuration. Resources are declared as
 * &lt;resource&gt; elements. Resources declare a name to be referenced by
 * other resources. In addition to that, each resource can declare version
 * information and reference other resources it depend on.
 */
public final class Resource {

	/**
	 * Builds a new resource with the given style and &lt;resource&gt; element
	 * declaration.
	 */
	public static Resource forDeclaration(String style, Element element) {
		checkNotNull(style);
		checkNotNull(element);
		return new Resource(style, element);
	}

	private final String style;

	private final Element element;

	private final String name;

	@Nullable
	private final Version version;

	private final Type type;

	private final Set<Reference> requires;

	/**
	 * Parsing happens eagerly; a missing name, a bad version, type or requires entry fails
	 * construction.
	 */
	private Resource(String style, Element element) {
		assert style != null;
		assert element != null;
		this.style = style;
		this.element = element;
		this.name = element.attributeValue("name");
		checkArgument(name != null, "Resource has not name");
		String versionString = element.attributeValue("version");
		this.version = (versionString != null) ? Version.of(versionString) : null;
		this.type = Type.forConfigurationName(element.attributeValue("type"));
		ImmutableSet.Builder<Reference> requires = ImmutableSet.builder();
		for (String ref : attributeTokens(element, "requires")) {
			// Each required reference is limited to this resource's own type scope.
			requires.add(Reference.of(ref, type.getScope()));
		}
		this.requires = requires.build();
	}

	/**
	 * The name of the resource.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The version of the resource. If no version is declared, this method
	 * returns <code>null</code>.
	 */
	@Nullable
	public Version getVersion() {
		return version;
	}

	/**
	 * The resource type.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * References to the resources required by this resource.
	 */
	public Set<Reference> getRequires() {
		return requires;
	}

	/**
	 * Returns the &lt;resource&gt; element that was originally parsed to create
	 * the resource.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns the style where the resource has been declared.
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * Finds the resources required by this resource according to the provides
	 * set of available resources. A {@link ResourceException} is thrown if some
	 * required resource is not available.
	 */
	public Set<Resource> findRequiredResources(final Map<String, Resource> availableResources)
			throws ResourceException {
		checkNotNull(availableResources);
		if (requires.isEmpty()) {
			return ImmutableSet.of();
		}
		Set<Resource> resources = Sets.newHashSet();
		for (Reference ref : requires) {
			try {
				// The first unresolved reference aborts the search; the error names the reference
				// and not its cause.
				resources.add(ref.findResources(availableResources));
			} catch (ResourceException e) {
				throw new ResourceException("Unable to find a resource matching " + ref);
			}
		}
		return resources;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Resource)) {
			return false;
		}
		Resource that = (Resource) obj;
		// Identity is the style plus the declaring element, not the name or version, so the same
		// name declared in two styles gives two distinct resources.
		return Objects.equal(this.style, that.style) && Objects.equal(this.element, that.element);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(style, element);
	}

	@Override
	public String toString() {
		if (this.version != null) {
			return this.name + " " + this.version;
		} else {
			return this.name;
		}
	}
}
