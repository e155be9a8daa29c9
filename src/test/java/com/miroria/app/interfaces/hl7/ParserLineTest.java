/*
 * Parses one HL7 segment with ParserLine and reads fields by index, with field 0 as the segment
 * name; a second index picks a component split at ^, counted from 0.
 */
package com.miroria.app.interfaces.hl7;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserLineTest
{
    @Test
    public void splitsFieldsAndComponents()
    {
        ParserLine line = new ParserLine("PID|1||12345^^^HOSP||Smith^Anna^M|~x|19800101", null);
        assertEquals("PID", line.getValue(0));
        assertEquals("12345^^^HOSP", line.getValue(3));
        assertEquals("12345", line.getValue(3, 0));
        assertEquals("HOSP", line.getValue(3, 3));
        assertEquals("Anna", line.getValue(5, 1));
        // only the first repetition is the value
        assertEquals("", line.getValue(6));
        assertEquals("19800101", line.getValue(7));
        // An index past the last field gives an empty string instead of an error.
        assertEquals("", line.getValue(9));
    }
}
