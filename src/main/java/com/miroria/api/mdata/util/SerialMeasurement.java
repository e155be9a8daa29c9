package com.miroria.api.mdata.util;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.setup.AProperties;

import javax.comm.CommPortIdentifier;

/**
 * The base of the importers of the reports that a machine sends over a serial port: the port and whether the
 * received data is logged come from the machine settings.
 */
public abstract class SerialMeasurement extends ReportMeasurement {

    /** Opens the port and starts receiving, logging the received data when asked; false if the port can't be opened. */
    protected abstract boolean open(CommPortIdentifier port, boolean logging) throws Exception;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        if (!prepare(user))
            return false;
        String port = AProperties.getMachineProperty(USMachine.PORT_KEY, "COM1").toUpperCase();
        return open(CommPortIdentifier.getPortIdentifier(port),
                Boolean.parseBoolean(AProperties.getMachineProperty(USMachine.LOG_KEY, "false")));
    }
}
