/*
 * Builds a table indexed by Measurement.Side ordinal that maps RIGHT to 1 and LEFT to 2, leaving
 * every other side at the array default 0.
 */
package com.miroria.api.mdata;

/**
 * Lookup table from Measurement.Side ordinals to switch indices.
 */
class MeasurementSideMap
{
    static final int[] sideIndex;

    static {
        // Each assignment has its own catch, so if either constant is absent at run time only that
        // entry stays 0 and the other is still set.
        sideIndex = new int[Measurement.Side.values().length];
        try {
            com.miroria.api.mdata.MeasurementSideMap.sideIndex[Measurement.Side.RIGHT.ordinal()] = 1;
        }
        catch (NoSuchFieldError unused) {
        }
        try {
            com.miroria.api.mdata.MeasurementSideMap.sideIndex[Measurement.Side.LEFT.ordinal()] = 2;
        }
        catch (NoSuchFieldError unused2) {
        }
    }
}
