/*
 * Annotation naming the element that a detailer class handles; runtime retention is needed because
 * AbstractSpecificDetailer reads it by reflection in its constructor.
 */
package com.cyderex.model.query.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@interface DetailedElement {

	String value();

}
