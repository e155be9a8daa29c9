/*
 * Mutable holder for two public int values, first and second.
 */
package com.miroria.app.interfaces.protos;

class IntPair
{
	public int first,
	second;
}
