package com.miroria.app.query;

/**
 * Callback interface that can be implemented to show patient details.
 */
public interface OpenPatient {
    /**
     * Open the patient details.
     */
    public void open(int id, int dataIndex);

}
