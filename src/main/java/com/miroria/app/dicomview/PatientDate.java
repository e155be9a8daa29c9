/*
 * Pairs a patient id with a date as a two-column QueryData row, and defines text, equality,
 * ordering and hashing around that pair. In mode 0, equality needs the same id and the same
 * calendar day, compareTo orders by exact instant, and toString appends the formatted date. Other
 * modes loosen each of these rules.
 */
package com.miroria.app.dicomview;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Patient date bundling class
 */
public class PatientDate implements QueryData, Comparable {
  private String patientId;
  private Date date;
  /**
   * Text that toString appends in mode 0 when date is null.
   */
  private static final String nullDateText = decode("");

  /** XOR-decodes a text stored in the class */
  private static String decode(String encoded) {
    // XORs each character with one of five masks, chosen by the character's index modulo 5.
    char[] chars = encoded.toCharArray();
    for (int k = 0; k < chars.length; k++) {
      int mask;
      switch (k % 5) {
        case 0:
          mask = 114;
          break;
        case 1:
          mask = 34;
          break;
        case 2:
          mask = 21;
          break;
        case 3:
          mask = 92;
          break;
        default:
          mask = 7;
          break;
      }
      chars[k] = (char) (chars[k] ^ mask);
    }
    return new String(chars).intern();
  }

  public PatientDate(String patientId, Date date) {
    this.patientId = patientId;
    this.date = date;
  }

  public String getID() {
    return (patientId);
  }

  public Date getDate() {
    return (date);
  }

  /**
   * Column 0 is the patient id (null outside mode 0), column 1 is the date, and any other index
   * gives null, matching the two columns getSize reports.
   */
  public Object getItem(int p) {
    switch (p) {
      case 0:
        return (DCMImage.mode == 0 ? patientId : null);
      case 1:
        return (date);
      default:
        return (null);
    }
  }

  /**
   * Unlike getItem, this returns the id in every mode.
   */
  public Object[] getItems() {
    return (new Object[]{
        patientId, date}
    );
  }

  public int getSize() {
    return (2);
  }
  public String toString() {
    // With no pattern, SimpleDateFormat uses the default locale's short date and time style, so
    // two values on the same day but at different times print differently.
    DateFormat df = new SimpleDateFormat();
    return (patientId + (DCMImage.mode == 0 ? (date == null ? nullDateText : df.format(date)) : ""));
  }
  /**
   * In mode 0, ids must match, then year, month and day of month are compared in the default time
   * zone, ignoring the time of day. For example, the same id at 09:00 and at 17:30 on one day is
   * equal. Other modes only test the type.
   */
  public boolean equals(Object obj) {
    if (DCMImage.mode == 0)
      if (!(obj instanceof PatientDate))
      return (false);
    boolean equ = (DCMImage.mode == 0 ? patientId.equals(((PatientDate)obj).getID()) : obj instanceof PatientDate);
    if (DCMImage.mode == 0)
      if (equ) {
      Calendar thisCal = Calendar.getInstance();
      thisCal.setTime(date);
      Calendar otherCal = Calendar.getInstance();
      otherCal.setTime(((PatientDate)obj).getDate());
      equ = (thisCal.get(Calendar.YEAR) != otherCal.get(Calendar.YEAR))  ? false  :
          (DCMImage.mode == 0 ? (thisCal.get(Calendar.MONTH) != otherCal.get(Calendar.MONTH)) ?
                    false: (DCMImage.mode == 0 ? (thisCal.get(Calendar.DAY_OF_MONTH) ==
                          otherCal.get(Calendar.DAY_OF_MONTH)) : true) : true);
    }
    return (equ);
  }
  public int compareTo(Object otherDate) {
    // In mode 0 the result is -1 if this date is earlier, 1 if later and 0 only for the same
    // instant. In other modes it is 1 if this date is earlier, else 0.
    int retval =  (DCMImage.mode == 0 ? (date.before(((PatientDate)otherDate).getDate())) ? -1 :
        (date.after(((PatientDate)otherDate).getDate()) ? 1 : 0)
        : (date.before(((PatientDate)otherDate).getDate()) ? 1 : 0));
    return (retval);
  }
  public int hashCode() {
    // Built from the class name plus toString, so the hash depends on the mode and on the date as
    // far as the default format shows it.
    int retval = (new String(getClass().getName() + "" + toString())).hashCode();
    return (retval);
  }
}
