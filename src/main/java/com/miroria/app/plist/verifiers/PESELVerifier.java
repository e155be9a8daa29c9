/*
 * Checks a Polish identity number for an 11-character length, a weighted checksum, agreement with
 * the frame's date-of-birth field and an even sex digit. verify reads the trimmed text and the
 * birth date and runs testId. On failure it shows one dialog whose text is picked by re-running
 * the checks in order: checksum, birth date, sex digit, then a general message. The verifier is
 * detached and focus change blocked while the dialog shows.
 */
package com.miroria.app.plist.verifiers;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.PatientListFrame;
import com.miroria.app.plist.resource.Resource;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * Verifies the Polish identity number, or "PESEL".
 *
 */
public class PESELVerifier
      extends InputVerifier {

   PatientListFrame frame = null;

   public PESELVerifier(PatientListFrame frame) {
      super();
      this.frame = frame;
   }

   @Override
   public boolean verify(JComponent input) {
      // Focus change is re-enabled on every call and blocked again only when a failure is reported
      // below.
      frame.setFocusCanChange(true);
      JFormattedTextField jftf = (JFormattedTextField) input;
      String id = jftf.getText().trim();
      Date date = frame.getDOBDateField().getDate();
      boolean verified = testId(id, date);

      AResource current = (AResource) ResourceBundle.getBundle(Resource.class.getName(),
              Lang.getCurrentLocale());
      // Second bundle, for a locale given by a stored key, used only for the checksum message.
      AResource fixedBundle = (AResource) ResourceBundle.getBundle(Resource.class.getName(),
              new Locale(strings[4]));

      if (!verified && !UHLVerifier.validationDisabled) {
         frame.setFocusCanChange(false);
         jftf.setInputVerifier(null);

         // Non-empty input shorter than 11 characters always fails the checksum, so it always gets
         // this message.
         if (!hasValidChecksum(id)) {
            JOptionPane.showMessageDialog((java.awt.Component) frame,
                    fixedBundle.getString(strings[6]),
                    frame.getResources().getString(strings[3]),
                    JOptionPane.INFORMATION_MESSAGE
            );
         } else {
            // A missing birth date skips the date message, as testId only compares dates when one
            // is set.
            if (date != null && !matchesBirthDate(id, date)) {
               JOptionPane.showMessageDialog((java.awt.Component) frame,
                       current.getString(strings[0]) + strings[2],
                       frame.getResources().getString(strings[3]),
                       JOptionPane.INFORMATION_MESSAGE
               );
            } else if (!isFemaleSexCode(id)) {
               JOptionPane.showMessageDialog((java.awt.Component) frame,
                       current.getString(strings[5]),
                       frame.getResources().getString(strings[3]),
                       JOptionPane.INFORMATION_MESSAGE
               );
            } else {
               // Reached when testId failed but the checksum, date and sex checks all pass, which
               // only happens for input longer than 11 characters whose first 11 pass.
               JOptionPane.showMessageDialog((java.awt.Component) frame,
                       current.getString(strings[1]),
                       frame.getResources().getString(strings[3]),
                       JOptionPane.INFORMATION_MESSAGE
               );
            }
         }

         jftf.setInputVerifier(this);
      }
      return verified;
   }

   /**
    * Perform validation.
    *
    * @param idString the PESEL
    * @param date The date of birth.
    *
    * @return true if validated.
    */
   public boolean testId(String idString, java.util.Date date) {
      // Length OK?
      if (idString.length() == 0) {
         return true;
      } else if (idString.length() != 11) {
         return false;
      }

      // Checksum OK?
      boolean checkOK = hasValidChecksum(idString);
      if (!checkOK) {
         return false;
      }

      // DOB OK?
      if (date != null) {
         checkOK = matchesBirthDate(idString, date);
         if (!checkOK) {
            return false;
         }

         // The sex digit is required in both branches, so an odd digit at index 9 fails even with
         // no birth date.
         checkOK = isFemaleSexCode(idString);
         if (!checkOK) {
            return false;
         }
      } else {
         checkOK = isFemaleSexCode(idString);
         if (!checkOK) {
            return false;
         }
      }

      return true;
   }

   private boolean hasValidChecksum(String pesel) {
      if (pesel == null) {
         return false;
      }
      if (pesel.length() < 11) {
         return false;
      }

      // Weights 1, 3, 7, 9 repeat over the first ten digits and the eleventh has weight 1; a
      // non-digit makes Integer.valueOf throw NumberFormatException. Example: 44051401359 gives
      // 4+12+0+45+1+12+0+9+3+15+9 = 110, and 110 % 10 = 0, so it passes.
      int sum = Integer.valueOf(pesel.substring(0, 1)) * 1
              + Integer.valueOf(pesel.substring(1, 2)) * 3
              + Integer.valueOf(pesel.substring(2, 3)) * 7
              + Integer.valueOf(pesel.substring(3, 4)) * 9
              + Integer.valueOf(pesel.substring(4, 5)) * 1
              + Integer.valueOf(pesel.substring(5, 6)) * 3
              + Integer.valueOf(pesel.substring(6, 7)) * 7
              + Integer.valueOf(pesel.substring(7, 8)) * 9
              + Integer.valueOf(pesel.substring(8, 9)) * 1
              + Integer.valueOf(pesel.substring(9, 10)) * 3
              + Integer.valueOf(pesel.substring(10, 11)) * 1;
      sum = sum % 10;
      if (sum == 0) {
         return true;
      } else {
         return false;
      }
   }

   private boolean matchesBirthDate(String pesel, java.util.Date date) {
      int year = Integer.valueOf(pesel.substring(0, 2));
      int month = Integer.valueOf(pesel.substring(2, 4));
      int day = Integer.valueOf(pesel.substring(4, 6));

      // The month field carries the century: 81-92 means 1800s, 61-72 2200s, 41-52 2100s, 21-32
      // 2000s and 1-12 1900s, and month % 20 recovers the month. Example: 44051401359 gives
      // 1944-05-14; month 25 with year 44 would give May 2044.
      int century;
      if (month > 80) {
         century = 1800;
      } else if (month > 60) {
         century = 2200;
      } else if (month > 40) {
         century = 2100;
      } else if (month > 20) {
         century = 2000;
      } else if (month > 0) {
         century = 1900;
      } else {
         return false;
      }

      int peselYear = year + century;
      int peselMonth = month % 20;
      int peselDay = day;

      // The date is read in the default time zone.
      Calendar c = new GregorianCalendar();
      c.setTime(date);
      int dob_year = c.get(Calendar.YEAR);
      int dob_month = c.get(Calendar.MONTH) + 1;  // Calendar starts at ZERO!
      int dob_day = c.get(Calendar.DAY_OF_MONTH);

      if (dob_year != peselYear) {
         return false;
      } else if (dob_month != peselMonth) {
         return false;
      } else if (dob_day != peselDay) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Female sex
    */
   private boolean isFemaleSexCode(String pesel) {
      // == 1 if male:
      int sexCode = Integer.valueOf(pesel.substring(9, 10)) % 2;
      // Tests the digit at index 9: 44051401359 has 5 there, so 5 % 2 = 1 and the check fails.
      return (sexCode == 0);
   }
   /**
    * Resource keys and message parts, stored XOR-encoded.
    */
   private static final String[] strings = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };

   /**
    * Same scheme as in CZVerifier, with its own five keys.
    */
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 32;
               break;
            case 1:
               key = 95;
               break;
            case 2:
               key = 115;
               break;
            case 3:
               key = 67;
               break;
            default:
               key = 126;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
