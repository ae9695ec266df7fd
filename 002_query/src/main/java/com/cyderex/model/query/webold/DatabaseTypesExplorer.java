/*
 * Looks up configuration for one database type in an XML file supplied by the context. The parsed
 * root element is kept in the cache with no key, and getConfiguration selects its DBType child
 * whose name equals the requested type, throwing IllegalArgumentException when none matches.
 */
package com.cyderex.model.query.webold;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.query.AbstractSpecialExplorer;
import com.cyderex.model.query.cache.Cache;

import java.io.File;
import java.io.IOException;

import org.dom4j.DocumentException;
import org.dom4j.Element;

public final class DatabaseTypesExplorer extends AbstractSpecialExplorer<OldWebExplorer> {

	DatabaseTypesExplorer(OldWebExplorer explorer) {
		super(explorer);
	}

	public Element getConfiguration(String dbType) {
		Preconditions.checkNotNull(dbType);
		Element conf = doGetConfigurations();
		Element def = Elements.selectSingleElement(conf, "DBType[@name = '" + dbType + "']");
		Preconditions.checkArgument(def != null, "Unknown database type '%s'",
				dbType);
		return def;
	}

	private Element doGetConfigurations() {
		return cache.get(new Cache.Initializer0<Element>() {

			@Override
			public Element init() throws IOException,
					DocumentException {
				Optional<File> dbConfigFile = context.getDatabaseConfigurationFile();
				// A context without a configuration file makes the first lookup throw
				// IllegalStateException.
				Preconditions.checkState(dbConfigFile.isPresent(),
						"Database configuration is not available");
				return explorer.parseXMLFile(dbConfigFile.get())
						.getRootElement();
			}

		});
	}

}
