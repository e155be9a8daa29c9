/*
 * Parses segmented lab message text into Sample objects, each with a Patient and a list of Result
 * entries, and keeps only the samples that pass the patient, sample and date filters given to the
 * constructor. parse reads the segments in order and tracks a current sample and a current result
 * as it goes. Segments that fill a sample must therefore follow the segment that opens it, and
 * value segments must follow a test segment. getSamples and dump read the list built by the last
 * parse call. The inner classes are non-static, so matches reads the enclosing parser's filters
 * and toString reads the shared bypass flag.
 */
package com.miroria.app.interfaces.edifact;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Parser
  {
   /**
    * These filter values are set once in the constructor; a null value switches that filter off in
    * Sample.matches.
    */
   private String patientId;
   private Date sampleDate;
   private String sampleId;

   /**
    * Holds the samples accepted by the last parse call and is cleared at the start of each parse.
    */
   private ArrayList<Sample> samples = new ArrayList<Sample>();

   /**
    * Static, so one setting affects every parser: when true, Sample.toString leaves out the date,
    * and Edifact.requestResults skips its dialog and returns the scan result directly.
    */
   public static boolean bypass = false ;

   /**
    * Segment prefixes and field values used by parse, decoded once when the class loads.
    */
   private static final String[]strings = decode(new String[] {"", "", "", "", "", "", "", "", "", "", "", "", "", ""},
                                                 30, 22, 19, 41, 106);

   // Strings are kept XOR-encoded with a repeating five value key
   private static String[] decode(String[] encoded, int key0, int key1, int key2, int key3, int key4)
     {
      // Each character is XORed with one of the five keys, chosen by its position modulo 5, so
      // index 7 uses key2 and index 10 wraps back to key0; applying the same keys again restores
      // the input.
      String[] decoded = new String[encoded.length];
      for(int i = 0; i < encoded.length; i++)
        {
         char[] chars = encoded[i].toCharArray();
         for(int j = 0; j < chars.length; j++)
           {
            int key;
            switch(j % 5)
              {
               case 0: key = key0; break;
               case 1: key = key1; break;
               case 2: key = key2; break;
               case 3: key = key3; break;
               default: key = key4; break;
              }
            chars[j] = (char)(chars[j] ^ key);
           }
         // Interning gives equal decoded strings one shared instance.
         decoded[i] = new String(chars).intern();
        }
      return(decoded);
     }

   public Parser(String patientId, String sampleId, Date sampleDate)
     {
      this.patientId=patientId;
      this.sampleId=sampleId;
      this.sampleDate=sampleDate;
     }

   /**
    * Returns true in every case, because malformed numbers are swallowed; the accepted samples
    * come back through getSamples.
    */
   public boolean parse(String mimeString)
   {
        // Clearing here means the samples from an earlier parse call are lost.
        samples.clear();
        Sample sample = null;
        Result result = null;
        for (StringTokenizer st = new StringTokenizer(mimeString, ""); st.hasMoreTokens(); )
        {
            String segment = st.nextToken().trim();
            // Opens a new sample whose uid is field 2 of the segment; any sample still open is
            // dropped without being checked.
            if (segment.startsWith(strings[11]))
            {
                Segment2 segment2 = new Segment2(this, segment);
                sample = new Sample(segment2.field(2));
                continue;
            }
            // Closes the current sample, adding it only if matches accepts it, then removes
            // results that lack a test code or a numeric value. The removal still affects the
            // stored sample because the list holds the same reference.
            if (segment.startsWith(strings[7]))
            {
                if(sample.matches())samples.add(sample);
                for (Iterator iterator = sample.getResults(); iterator.hasNext();)
                {
                    Result result2 = (Result)iterator.next();
                    if (!result2.isValid())iterator.remove();
                }

                sample = null;
                continue;
            }
            // Fills the patient id, last name and first name only when field 1 and each component
            // qualifier match the expected values; other patient segments are ignored.
            if (segment.startsWith(strings[2]))
            {
                Segment2 segment2 = new Segment2(this, segment);
                if (segment2.field(1).equals(strings[8]))
                {
                    if (segment2.field(2, 3).equals(strings[5]))
                        sample.patient.id = segment2.field(2, 0);
                    if (segment2.field(5, 0).startsWith(strings[9]))
                        sample.patient.lastName = segment2.field(5, 1);
                    if (segment2.field(6, 0).startsWith(strings[3]))
                        sample.patient.firstName = segment2.field(6, 1);
                }
                continue;
            }
            // Resets the current result so that later value segments are not attached to the
            // previous test.
            if (segment.startsWith(strings[4]))
            {
                result = null;
                continue;
            }
            if (segment.startsWith(strings[0]))
            {
                Segment2 segment2 = new Segment2(this, segment);
                if (segment2.field(1, 0).equals(strings[6]))
                    sample.name = segment2.field(1, 1);
                continue;
            }
            // Takes the date text from component 0 of field 1, or from component 1 when component
            // 0 is empty; text shorter than eight characters leaves the sample date unset.
            if (segment.startsWith(strings[1]))
            {
                Segment2 segment2 = new Segment2(this, segment);
                String s = segment2.field(1, 0);
                if (s.equals(""))
                    s = segment2.field(1, 1);
                if (s.length() >= 8)
                {
                    Calendar calendar = Calendar.getInstance();
                    try
                    {
                        // Calendar fields 1, 2 and 5 are year, month and day of month. Characters
                        // 0-3 give the year, 4-5 the month (reduced by one because Calendar months
                        // start at zero), and 6-7 the day.
                        calendar.set(1, Integer.parseInt(s.substring(0, 4)));
                        calendar.set(2, Integer.parseInt(s.substring(4, 6)) - 1);
                        calendar.set(5, Integer.parseInt(s.substring(6, 8)));

                        // With twelve or more characters, characters 8-9 give the hour of day and
                        // 10-11 the minute; otherwise the time defaults to 12:00, and seconds are
                        // always zeroed.
                        if (s.length() >= 12)
                        {
                            calendar.set(11, Integer.parseInt(s.substring(8, 10)));
                            calendar.set(12, Integer.parseInt(s.substring(10, 12)));
                        }
                        else
                        {
                            calendar.set(11, 12);
                            calendar.set(12, 0);
                        }
                        calendar.set(13, 0);
                        // A NumberFormatException from any part above skips this assignment, so
                        // the sample keeps whatever date it had before.
                        if (sample != null)
                            sample.date = calendar.getTime();
                    }
                    catch (NumberFormatException _ex)
                    {}
                }
                continue;
            }

            if (segment.startsWith(strings[13]))
            {
                Segment2 segment2 = new Segment2(this, segment);
                // Starts a new result on the current sample, taking the test code from component 0
                // and the test name from component 3 of field 2.
                result = sample.addResult();
                result.testCode = segment2.field(2, 0);
                result.testName = segment2.field(2, 3);
                continue;
            }
            if (segment.startsWith(strings[10]))
            {
                Segment2 segment2 = new Segment2(this, segment);
                if (result != null)
                {
                    // Field 4 supplies the test name only when the test segment gave none.
                    if (result.testName != null && result.testName.length() != 0)
                        continue;
                    result.testName = segment2.field(4);
                    continue;
                }
                continue;
            }
            // Only the first parseable value after a test is stored, because a value other than
            // NaN blocks later value segments. An unparseable value leaves the value as NaN, so
            // the next value segment can try again.
            if (segment.startsWith(strings[12]) && result != null && result.testCode != null && Double.isNaN((result.value)))
            {
                Segment2 segment2 = new Segment2(this, segment);
                String s1 = segment2.field(2);
                try
                {
                    result.value = Double.parseDouble(s1);
                    result.unit = segment2.field(4, 3);
                }
                catch (NumberFormatException _ex)
                {}
            }
        }

        return true;
    }

   /**
    * Iterates over the samples kept by the last parse.
    */
   public Iterator<Sample> getSamples()
     {
      return(samples.iterator());
     }

   /**
    * Prints each kept sample's patient, then the sample itself, then each of its results, to
    * standard output.
    */
   public void dump()
    {
      for(Sample sample : samples)
        {
          Iterator resultsIterator=null;

          System.out.println(sample.patient);
          System.out.println(sample);
          for(resultsIterator=sample.results.iterator();resultsIterator.hasNext();)
            System.out.println(resultsIterator.next());
        }
    }



   public class Result
     {
      String testCode;
      String testName;
      /**
       * NaN marks a result that has no value yet; parse tests for it before storing one.
       */
      double value=Double.NaN;
      String unit;

	    private static final String[]strings=decode(new String[] {"", "", ""}, 19, 82, 14, 23, 114);

      /**
       * A result is valid only with a non-empty test code and a value that is not NaN.
       */
      public boolean isValid()
        {
         if(testCode==null) return(false);
         if(testCode.length()>0 && !Double.isNaN(value)) return(true);
         return(false);
        }

      public String toString()
        {
         if(!isValid()) return(strings[2]);

         // Builds the test code, a separator, the name, a separator, the value, a space and the
         // unit; StringBuffer appends a missing name or unit as the text null.
         StringBuffer resultString=new StringBuffer(testCode);

         resultString.append(strings[0]);
         resultString.append(testName);
         resultString.append(strings[1]);
         resultString.append(value);
         resultString.append(" ");
         resultString.append(unit);

         return(resultString.toString());
        }
     }

   public class Patient
     {
      String id;
      String lastName;
      String firstName;

      ArrayList<Sample> samples = new ArrayList<Sample>();

	    private static final String[]strings=decode(new String[] {"", "", ""}, 35, 74, 11, 52, 123);

      /**
       * A patient is valid only when its id is non-null and non-empty; matches relies on this
       * before reading the id.
       */
      public boolean isValid()
        {
         if(id==null) return(false);
         if(id.length()>0) return(true);
         return(false);
        }

      public String toString()
        {
         if(!isValid()) return(strings[0]);

         StringBuffer patientString = new StringBuffer(strings[1]);

         patientString.append(id);
         patientString.append(strings[2]);
         patientString.append(firstName);
         patientString.append(" ");
         patientString.append(lastName);

         return(patientString.toString());
        }
     }

   public class Sample
     {
      String uid;
      String name;
      Date date;

      /**
       * Each sample gets its own patient, filled by patient segments that arrive while the sample
       * is open.
       */
      Patient patient=new Patient();

      ArrayList<Result> results = new ArrayList<Result>();

      Sample(String uid)
        {
         this.uid=uid;
        }

      /**
       * A sample is valid only when its name is non-empty.
       */
      public boolean isValid()
        {
         if(name==null) return(false);
         if(name.length()>0) return(true);
         return(false);
        }

      Result addResult()
        {
         Result result=new Result();

         results.add(result);
         return(result);
        }

      public String getUid() { return(uid); }
      public Patient getPatient() { return(patient); }
      public Iterator<Result> getResults() { return(results.iterator()); }

	    private static final String[]strings=decode(new String[] {"", "", ""}, 90, 105, 115, 8, 72);

      /**
       * Patient id and sample name are compared ignoring case. Once the patient check passes, a
       * sample id filter decides the result alone, so the date filter applies only when no sample
       * id is given.
       */
      boolean matches()
	    {
	        if (patientId != null)
	        {
	            if (!patient.isValid()) return false;
	            if (!patient.id.equalsIgnoreCase(patientId)) return false;
	        }
	        if (sampleId != null)
	            return isValid() && name.equalsIgnoreCase(sampleId);
	        // With a date filter set, a sample that has no date is rejected.
	        if (sampleDate == null) return true;
	        if (date == null) return false;

	        // Only the calendar day of the sample is compared
	        Calendar sampleCalendar = Calendar.getInstance();
	        Calendar requestedCalendar = Calendar.getInstance();
	        sampleCalendar.setTime(date);
	        requestedCalendar.setTime(sampleDate);
	        // Calendar fields 1, 2 and 5 are year, month and day of month, so two times on the
	        // same day in the default time zone match.
	        return sampleCalendar.get(1) == requestedCalendar.get(1)
	            && sampleCalendar.get(2) == requestedCalendar.get(2)
	            && sampleCalendar.get(5) == requestedCalendar.get(5);
	    }

	    public String toString()
        {
	        if(!isValid())return strings[1];

          StringBuffer buffer = new StringBuffer(strings[2]);
          buffer.append(name);
          buffer.append(strings[0]);
          // The date is left out when bypass is set or the sample has no date.
          if (!bypass && date != null)
              buffer.append(DateFormat.getDateTimeInstance().format(date));
          return buffer.toString();
        }
     }
    }
