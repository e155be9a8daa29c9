/*
 * Declares an empty interface with no methods or constants.
 */
package org.talrilia;

public interface Keys {}
