package com.miroria.app.interfaces.lifecycle;

import com.miroria.app.interfaces.hl7.ParserLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

/**
 * The LifeCycle service's HL7 reply: the sample id (ORC/OBR-2), the LifeCycle id (ORC/OBR-3),
 * the values of its OBX segments by their code (OBX-3) and an error text (MSA-3 or ERR-1).
 */
public class ResponseMessage
{
    private String sampleId;
    private String lcId;
    private String error;
    private final HashMap<String, String> values = new HashMap<String, String>();

    /** @return whether the reply names a sample */
    public boolean parseMessage(Reader reader) throws IOException
    {
        BufferedReader in = new BufferedReader(reader);
        StringBuilder text = new StringBuilder();
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            text.append(line).append('\r');
        }
        String[] segments = text.toString().split("\r");
        for (int i = 0; i < segments.length; i++)
        {
            ParserLine line = new ParserLine(segments[i], null);
            String type = line.getValue(0);
            if ((type.equals("ORC") || type.equals("OBR")) && sampleId == null)
            {
                sampleId = empty(line.getValue(2, 0));
                lcId = empty(line.getValue(3, 0));
            }
            else if (type.equals("OBX"))
            {
                values.put(line.getValue(3, 0), line.getValue(5));
            }
            else if (type.equals("MSA") && !line.getValue(1).endsWith("A"))
            {
                error = line.getValue(3);
            }
            else if (type.equals("ERR"))
            {
                error = line.getValue(1);
            }
        }
        return sampleId != null;
    }

    private static String empty(String s)
    {
        return s.length() == 0 ? null : s;
    }

    public String getSampleId()
    {
        return sampleId;
    }

    public String getLCId()
    {
        return lcId;
    }

    /** @return the value with the given code, or NaN */
    public double getValue(String code)
    {
        try
        {
            return Double.parseDouble(values.get(code));
        }
        catch (RuntimeException e)
        {
            return Double.NaN;
        }
    }

    public String getError()
    {
        return error;
    }
}
