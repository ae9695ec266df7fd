/*
 * Holds the single unary logic operator, NOT, which has no serialized form or lookup here.
 */
package com.cyderex.model.domain;

public enum UnaryLogicOperator
{
    NOT;
}
