package org.telralin;

public class CRL {
      private float crownRumpLength;
      public CRL(float crl) {
            this.crownRumpLength = crl;
      }
      public double ga_days() {
            if (crownRumpLength < 05.00f)
                  return 00.00;                           //Valid only for crown-rump length of at least 5
            double cr_rump = (double) crownRumpLength * 1.037;       //Corrected crown-rump length
            return 23.73 + (8.052 * Math.sqrt(cr_rump));             // Gestational age in days
      }
      public double ga_weeks() {
            return ga_days() / 7;
      }
      @Override
      public String toString() {
            int days = (int) (Math.round(ga_days()));
            return (days / 7) + "+" + (days % 7);
      }
}
