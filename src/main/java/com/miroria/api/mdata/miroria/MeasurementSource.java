package com.miroria.api.mdata.miroria;

import com.miroria.api.mdata.util.Value;

import java.util.Collection;

/**
 * This interface is called in order to retrieve the measurements identified by the given
 * identification code.
 */
public interface MeasurementSource
{
    public Collection<Value> getMeasurements(String identifier);
}
