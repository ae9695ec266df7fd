package com.cyderex.model.query.layout.resources;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.cyderex.commons.base.Version;
import com.cyderex.model.layout.resources.Scope;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Represents a reference to a resource.
 */
public final class Reference {

	/**
	 * Parses a textual representation of a reference to a resource. The format
	 * is "resource_name ( ':' min_version '-' max_version )?" where:
	 * resource_name is the name of the resource; min_version is the minimum
	 * required version; max_version is the maximum allowed version.
	 * 
	 * If no version information is provided the reference matches any version
	 * of the resource. If the lower version is missing, but ":" and max_version
	 * are defined, then the reference matches any resource with a lower version
	 * then max_version. If the upper version is missing, but "-" and min
	 * version are defined, then the reference matches any resource with an
	 * upper version then min_version. If both versions are provided, then
	 * references matches any version belonging to range [min_version,
	 * max_version[.
	 */
	public static Reference of(String referenceString) {
		checkNotNull(referenceString);
		return doOf(referenceString, null);
	}

	/**
	 * Parses a textual representation of a reference to a resource. The format
	 * is "resource_name ( ':' min_version '-' max_version )?" where:
	 * resource_name is the name of the resource; min_version is the minimum
	 * required version; max_version is the maximum allowed version.
	 * 
	 * If no version information is provided the reference matches any version
	 * of the resource. If the lower version is missing, but ":" and max_version
	 * are defined, then the reference matches any resource with a lower version
	 * then max_version. If the upper version is missing, but "-" and min
	 * version are defined, then the reference matches any resource with an
	 * upper version then min_version. If both versions are provided, then
	 * references matches any version belonging to range [min_version,
	 * max_version[.
	 * 
	 * The <code>scope</code> parameter is used to reduce the search scope for
	 * matching resources.
	 */
	public static Reference of(String referenceString, Scope scope) {
		checkNotNull(referenceString);
		checkNotNull(scope);
		return doOf(referenceString, scope);
	}

	private static Reference doOf(String referenceString, @Nullable Scope scope) {
		assert referenceString != null;
		checkNotNull(referenceString);
		// The whole string must match. The name allows letters, digits, '-' and '_'. Versions may
		// not contain '-' or whitespace, so the single '-' splits min from max.
		Matcher m = REFERENCE_PATTERN.matcher(referenceString);
		checkArgument(m.matches(), "Invalid format");
		String name = m.group(1);
		Version minVersion;
		try {
			// With "lib:-2.0", group 2 is absent, so there is no lower bound and only the maximum
			// is set.
			minVersion = m.group(2) != null ? Version.of(m.group(2)) : null;
		} catch (IllegalArgumentException e) {
			// Prefixes the message so the caller can tell which half of the range failed to parse.
			throw new IllegalArgumentException("Minimum version: " + e.getMessage());
		}
		Version maxVersion;
		try {
			maxVersion = m.group(3) != null ? Version.of(m.group(3)) : null;
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Maximum version: " + e.getMessage());
		}
		return new Reference(name, minVersion, maxVersion, scope);
	}

	/**
	 * Declared after the methods that use it, but static field initialization still completes
	 * before any call, so it is never seen as null.
	 */
	private static final Pattern REFERENCE_PATTERN = Pattern
			.compile("([A-Za-z0-9\\-_]+)(?::([^\\s\\-]+)?(?:-([^\\s\\-]+)?)?)?");

	private final String name;

	@Nullable
	private final Version minVersion;

	@Nullable
	private final Version maxVersion;

	@Nullable
	private final Scope scope;

	private Reference(String name, @Nullable Version minVersion, @Nullable Version maxVersion, @Nullable Scope scope) {
		assert name != null;
		this.name = name;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
		this.scope = scope;
	}

	/**
	 * Returns the resource name. It is never <code>null</code>.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the minimum required version. It may be <code>null</code>.
	 */
	@Nullable
	public Version getMinVersion() {
		return minVersion;
	}

	/**
	 * Returns the maximum allowd version. It may be <code>null</code>.
	 */
	@Nullable
	public Version getMaxVersion() {
		return maxVersion;
	}

	/**
	 * Returns the search scope for resources. It may be absent.
	 */
	public Optional<Scope> getScope() {
		return Optional.fromNullable(scope);
	}

	/**
	 * Checks if a given resource matches the reference.
	 */
	public boolean matches(String name, Scope scope) {
		checkNotNull(name);
		checkNotNull(scope);
		return doMatches(name, null, scope);
	}

	/**
	 * Checks if a given resource matches the reference.
	 */
	public boolean matches(String name, Version version, Scope scope) {
		checkNotNull(name);
		checkNotNull(version);
		checkNotNull(scope);
		return doMatches(name, version, scope);
	}

	/**
	 * Checks if a resource matches the reference.
	 */
	public boolean matches(Resource resource) {
		checkNotNull(resource);
		return doMatches(resource.getName(), resource.getVersion(), resource.getType().getScope());
	}

	// The actual implementation
	private boolean doMatches(String name, @Nullable Version version, Scope scope) {
		assert name != null;
		assert scope != null;
		if (!this.name.equals(name)) {
			return false;
		}
		// If any bound is set, a resource with no version never matches.
		if (minVersion != null || maxVersion != null) {
			if (version == null) {
				return false;
			} else if ((minVersion != null) && (version.compareTo(minVersion) < 0)) {
				return false;
			} else if ((maxVersion != null) && (version.compareTo(maxVersion) >= 0)) {
				return false;
			}
		}
		// An unscoped reference accepts any scope.
		if ((this.scope != null) && !this.scope.equals(scope)) {
			return false;
		}
		return true;
	}

	/**
	 * Finds a resource matching this reference among the declared ones.
	 */
	public Resource findResources(Map<String, Resource> availableResources) throws ResourceException {
		checkNotNull(availableResources);
		// The lookup is by exact name only, so just one candidate is checked, never all versions.
		Resource candidate = availableResources.get(name);
		if (candidate != null && matches(candidate)) {
			return candidate;
		}
		throw new ResourceException("Found no matching resource");
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Reference)) {
			return false;
		}
		Reference that = (Reference) obj;
		// Scope is not part of equality, so references that differ only in scope are equal.
		return this.name.equals(that.name) && Objects.equal(this.minVersion, that.minVersion)
				&& Objects.equal(this.maxVersion, that.maxVersion);
	}

	@Override
	public int hashCode() {
		// Hashes on name alone, in line with equals.
		return name.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name);
		// Renders in the parsed format, so "lib:1.0-2.0" round-trips apart from the scope suffix.
		if (minVersion != null || maxVersion != null) {
			s.append(":");
			if (minVersion != null) {
				s.append(minVersion);
			}
			if (maxVersion != null) {
				s.append("-");
				s.append(maxVersion);
			}
		}
		if (scope != null) {
			s.append(" (from ").append(scope).append(" scope)");
		}
		return s.toString();
	}

}
