package com.miroria.api.mdata;

/**
 * An interface representing an object which uses the data from a
 * measurement input device.
 */
public interface MeasurementUser
{
    /**
     * A record has been received from the measurement, made available
     * for this user to add to the database, or directly into a
     * transaction.
     */
    public boolean dataReceived();
}
