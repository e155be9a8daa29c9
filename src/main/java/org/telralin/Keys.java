package org.telralin;

/**
 * Marks the classes that read the data of a request by key.
 */
interface Keys {
}
