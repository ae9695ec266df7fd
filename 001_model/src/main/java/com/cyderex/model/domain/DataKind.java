/*
 * Groups data types into broad kinds; DataType tags each of its constants with one of these five.
 */
package com.cyderex.model.domain;

public enum DataKind
{
    TEXTUAL, NUMERIC, DATE_TIME, BOOLEAN, BLOB;
}
