/*
 * Recognises the database element by its full qualified name, so the namespace matters here,
 * unlike the local-name checks in the sibling classes.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class DbDatabaseElements extends MElements {

    DbDatabaseElements() {} 
    
    public static boolean is(Element element) {
		return ElementNames.DB_DATABASE.equals(element
				.getQName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "database");
    }
}
