package org.apache.tools.bzip2;

/**
 * Marker type that gives access to the package-private constructor of {@link b}.
 */
class a {
}
