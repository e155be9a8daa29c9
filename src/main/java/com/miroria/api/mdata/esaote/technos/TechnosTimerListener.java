/*
 * Forwards each Swing Timer tick to TechnosMeasurement.onTimer, holding no state beyond the
 * measurement it was built with.
 */
package com.miroria.api.mdata.esaote.technos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TechnosTimerListener implements ActionListener {
    final TechnosMeasurement measurement;

    TechnosTimerListener(TechnosMeasurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        measurement.onTimer();
    }
}
