/*
 * Checks a Czech identity field in a patient list frame: verify reads the trimmed text and runs
 * testId, a slash-stripping mod 11 test. On failure it shows a dialog from the frame's resources
 * unless UHLVerifier.validationDisabled is set, and returns the result either way.
 */
package com.miroria.app.plist.verifiers;

import com.miroria.app.plist.PatientListFrame;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * Verifies the Czech identity number, or "RC".
 *
 */
public class CZVerifier
                extends InputVerifier
{
   PatientListFrame frame = null;
   
   public CZVerifier(PatientListFrame frame)
   {
      super();
      this.frame = frame;
   }

   @Override
   public boolean verify(JComponent input)
   {
      JFormattedTextField jftf = (JFormattedTextField) input;
      String zipCode = jftf.getText().trim();
      boolean verified = testId(zipCode);
      if (!verified && !UHLVerifier.validationDisabled) {
         frame.setFocusCanChange(false);
         // Detached while the modal dialog is up, so focus moves caused by the dialog do not run
         // this verifier again; it is reattached after the dialog closes.
         jftf.setInputVerifier(null);
         JOptionPane.showMessageDialog((java.awt.Component) frame,
                                       frame.getResources().getString(strings[0]),
                                       frame.getResources().getString(strings[1]),
                                       JOptionPane.INFORMATION_MESSAGE
         );
        jftf.setInputVerifier(this);
      }
      return verified;
   }


  /**
    * Perform validation.
    *
    * @param idString includes checked char if present
    * @return true if validated,  or length zero.
    */
    public static boolean testId(String idString) {

      // Empty text counts as valid; a null argument would throw here, so callers pass the field's
      // trimmed text.
      if (idString.length() == 0 || idString.equals("")) {
         return true;
      }

      // Only the first slash is removed, and only when it is not the first character; e.g.
      // "12/345" becomes "12345" with id2 "345".
      int slash = idString.indexOf('/');
      String id2 = "";
      if (slash > 0) {
         String id1 = idString.substring(0, slash);
         id2 = idString.substring(slash + 1);
        idString = id1 + id2;
      }

      // Value of the trailing digits, stopping at the first non-digit.
      long sum = 0;
      long weight = 1;
      // Scans from the right, so a non-digit stops the scan and only the digits after it count.
      for (int p = idString.length() - 1; p >= 0; p--) {
         char s = idString.charAt(p);
         boolean isdig = Character.isDigit(s);
         if (!isdig) {
            break;
         }
         sum += (weight * (s - '0'));
         weight = (weight * 10);
      }
      // Example: "12345" gives 12345 % 11 = 3, so it fails here but still passes below because id2
      // "345" has three characters.
      sum = sum % 11;
      if (sum == 0) {
         return true;
      }

      // A three-digit suffix after the slash is accepted without checksum.
      return id2.length() == 3;

   }
   /**
    * Resource keys, stored XOR-encoded.
    */
   private static final String[] strings = {
      decode(""),
      decode("")
   };

   /**
    * Undoes a per-character XOR whose key cycles through five values by index, then interns the
    * result.
    */
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 51;
               break;
            case 1:
               key = 19;
               break;
            case 2:
               key = 20;
               break;
            case 3:
               key = 63;
               break;
            default:
               key = 86;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

 }
