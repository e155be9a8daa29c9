/*
 * MeasurementUser for test runs that, whenever data is reported, prints a fixed message, calls the
 * measurement's dump and always answers true.
 */
package com.miroria.api.mdata.philips.hdi4000;

import com.miroria.api.mdata.MeasurementUser;

/**
 * Dummy MeasurementUser to test the measurement system.
 */

class MeasurementDumpUser implements MeasurementUser {

   HDI4000Measurement measurement;

   MeasurementDumpUser (HDI4000Measurement measurement) {
      this.measurement = measurement;
   }

   static final String message;
   @Override
   public boolean dataReceived () {
      System.out.println (message);
      measurement.dump ();
      return true;
   }

   static {
      String s = "";
      s=s.intern ();
      message=s;
   }
}
