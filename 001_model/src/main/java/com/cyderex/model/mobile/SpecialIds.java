/*
 * Holds the fixed identifiers of the app user and app role domain classes.
 */
package com.cyderex.model.mobile;

public interface SpecialIds {
	
	String APP_USER_DOMAIN_CLASS = "MUser";
	
	String APP_ROLE_DOMAIN_CLASS = "MRole";

}
