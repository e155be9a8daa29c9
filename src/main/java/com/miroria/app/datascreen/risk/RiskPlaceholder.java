/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miroria.app.datascreen.risk;

class RiskPlaceholder {
}
