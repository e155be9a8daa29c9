/*
 * Contract for loading data into a DataArray; any failure propagates as an exception.
 */
package com.miroria.app.audit2b;

import javax.swing.JWindow;

interface DataLoader {
    public void getData(JWindow window, DataArray dataArray, AuditFrame auditFrame) throws Exception;
}
