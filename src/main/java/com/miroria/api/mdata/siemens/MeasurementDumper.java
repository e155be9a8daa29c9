package com.miroria.api.mdata.siemens;

import com.miroria.api.mdata.MeasurementUser;

/**
 * Dumps a Siemens measurement once its data has been received.
 */

class MeasurementDumper implements MeasurementUser {
  SiemensMeasurement measurement;
  private static final String message;

  // The message is stored XOR-masked and decoded once here.
  static {
    char[] chars = "".toCharArray();
    for(int i = 0; i < chars.length; i++) {
      int mask;
      switch(i % 5) {
        case 0:
          mask = 115;
          break;
        case 1:
          mask = 73;
          break;
        case 2:
          mask = 21;
          break;
        case 3:
          mask = 2;
          break;
        default:
          mask = 73;
          break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    message = new String(chars).intern();
  }

  /**
   * Constructor
   * @param measurement The measurement to dump
   */
  MeasurementDumper(SiemensMeasurement measurement) {
    this.measurement = measurement;
  }

  /**
   * A measurement is available. Dump it.
   */
  @Override
  public boolean dataReceived() {
    System.out.println(message);
    measurement.dump();
    return true;
  }
}
