/*
 * Calculator step that evaluates an expression against a Variable and reports success.
 */
package com.miroria.api.calculator;

public interface Function {
    boolean execute(String expression, Variable var) throws CalcException;
}
