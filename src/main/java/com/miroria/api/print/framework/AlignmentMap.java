/*
 * Gives each PFAlignment, indexed by its ordinal, a nonzero code that a switch can test; the table
 * is filled once at class load.
 */
package com.miroria.api.print.framework;

// switch map of PFAlignment: 1 left, 2 right, 3 center
class AlignmentMap
{
    static final int[] alignmentMap = new int[PFAlignment.values().length];

    static {
        alignmentMap[PFAlignment.LEFT_JUSTIFIED.ordinal()] = 1;
        alignmentMap[PFAlignment.RIGHT_JUSTIFIED.ordinal()] = 2;
        alignmentMap[PFAlignment.CENTER_JUSTIFIED.ordinal()] = 3;
    }
}
