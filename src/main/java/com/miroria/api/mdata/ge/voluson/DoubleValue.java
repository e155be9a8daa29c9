/*
 * Holds a number with a units suffix, parsed from text such as "12.5 mm", and lets several values
 * be summed and divided in place.
 */
package com.miroria.api.mdata.ge.voluson;

public class DoubleValue
{
    private double value;
    private String units = "";

    private DoubleValue (double value, String units)
    {
        super();
        this.value = value;
        this.units = units;
    }


    public double getDouble () { return (value); }

    public String getUnits () { return (units); }

    /**
     * With bypass false, the text is split at its first space: "12.5 mm" gives i = 4, value 12.5
     * and units "mm", while "3 cm 2" keeps "cm 2" as units. Without a space the whole text is the
     * number and units stay empty; an unparsable number returns null.
     */
    public static DoubleValue parse (String s)
    {
        double d = Double.NaN;

        boolean b;
        int i = s.indexOf (32);
        String s1;
        {
            s1 = "";
            b = VolusonMeasurement.bypass;
            if (b == false) {
                if (i < 0) {
                    try {
                        d = Double.parseDouble (s);
                    }
                    catch (Exception exception) {
                        return (null);
                    }
                }
                else {
                    try {
                        d = Double.parseDouble (s.substring (0, i));
                    }
                    catch (Exception exception1) {
                        return (null);
                    }
                    s1 = s.substring (i+1);
                }
            }
            else
                s1 = s.substring (i+1);
        }
        return (new DoubleValue (d, s1));
    }

    public void add (DoubleValue doublevalue)
    {
        // Only the numbers are summed; the argument's units are ignored.
        value += doublevalue.value;
    }

    /**
     * Plain double division: dividing by zero gives infinity, or NaN for a zero value.
     */
    public void divide (int i) { value /= i; }

    public String toString ()
    {
        // With bypass false, empty units still add a space, so 12.5 with units "" prints "12.5 ";
        // null units print only the number.
        String s = "";
        s = s+value;
        String s_0_ = units;
        if (VolusonMeasurement.bypass == false)
            s_0_ = (s_0_ != null) ? " "+units : "";
        return s+s_0_;
    }
}
