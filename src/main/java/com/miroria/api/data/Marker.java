/*
 * An empty class; RawEntry's package constructor requires one but ignores it.
 */
package com.miroria.api.data;

class Marker {
}
