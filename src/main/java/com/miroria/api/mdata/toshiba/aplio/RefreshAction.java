/*
 * Forwards an action event, such as a button press, to the measurement's refresh, ignoring the
 * event itself.
 */
package com.miroria.api.mdata.toshiba.aplio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshAction implements ActionListener {
  final AplioMeasurement measurement;

  RefreshAction(AplioMeasurement aplioMeasurement) {
    this.measurement = aplioMeasurement;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    measurement.refresh();
  }
}
