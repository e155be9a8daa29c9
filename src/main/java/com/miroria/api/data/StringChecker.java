/*
 * A single-method contract mapping a template and a value to a String.
 */
package com.miroria.api.data;

interface StringChecker {

    String check(String template, String cVal);
}
