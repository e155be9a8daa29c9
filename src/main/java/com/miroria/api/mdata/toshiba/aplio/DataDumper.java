/*
 * Receives the data-ready callback of a measurement, prints a fixed message to standard output and
 * then has the owning measurement dump its contents, always reporting the callback as handled.
 */
package com.miroria.api.mdata.toshiba.aplio;

import com.miroria.api.mdata.MeasurementUser;

class DataDumper implements MeasurementUser {
  AplioMeasurement owner;
  private static final String message;

  static {
    // The literal is stored XOR-encoded with a five-character key
    char[] ac = "".toCharArray();

    for (int i = 0; i < ac.length; i++) {
      char c1;

      switch (i % 5) {
        case 0:
          c1 = '\034';
          break;
        case 1:
          c1 = 'o';
          break;
        case 2:
          c1 = '\003';
          break;
        case 3:
          c1 = '\b';
          break;
        default:
          c1 = '(';
          break;
      }

      ac[i] = (char) (ac[i] ^ c1);
    }

    // Interning lets equal text share one String instance.
    message = (new String(ac)).intern();
  }

  DataDumper(AplioMeasurement aplioMeasurement) {
    this.owner = aplioMeasurement;
  }

  @Override
  public boolean dataReceived() {
    System.out.println(message);
    owner.dump();
    return true;
  }
}
