/*
 * Three kinds of application; each ProjectType maps to exactly one of them.
 */
package com.cyderex.model;

public enum ApplicationType {

  WEB,

  WEB_CLIENT,

  MOBILE

}
