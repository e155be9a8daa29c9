package com.miroria.api.mdata.util;

/**
 * A number with its unit as a machine writes it, such as "12.4 mm": the leading number is the value and the rest the
 * unit.
 */
public class DoubleValue {

    private double value = Double.NaN;
    private String units = "";
    private boolean data;

    public DoubleValue(String text) {
        if (text == null)
            return;
        String t = text.trim();
        int end = 0;
        while (end < t.length() && "+-.,0123456789eE".indexOf(t.charAt(end)) >= 0)
            end++;
        // an exponent sign only belongs to the number when a digit follows it
        while (end > 0 && "eE+-.,".indexOf(t.charAt(end - 1)) >= 0)
            end--;
        if (end == 0)
            return;
        try {
            value = Double.parseDouble(t.substring(0, end).replace(',', '.'));
            units = t.substring(end).trim();
            data = true;
        } catch (NumberFormatException e) {
            value = Double.NaN;
        }
    }

    public double getValue() {
        return value;
    }

    public String getUnits() {
        return units;
    }

    public boolean hasData() {
        return data;
    }
}
