package com.miroria.app.plist.interfaces.ZIS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses a ZIS reply of several segments, one a line (each starts with its type, such as "Q03~"),
 * with the segment parsers added, and gathers their values.
 */
public class ZISParserManager
{
    private final List<ZISSegment> segmentTypes = new ArrayList<ZISSegment>();

    public ZISParserManager()
    {
    }

    public void addSegmentType(ZISSegment segment)
    {
        segmentTypes.add(segment);
    }

    /**
     * Hands each line to the first segment parser of its type.
     *
     * @return false when a line failed to parse or a mandatory segment is missing
     */
    public boolean parse(String data)
    {
        boolean ok = true;
        String[] lines = data.split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i].trim();
            if (line.length() < 4)
            {
                continue;
            }
            for (ZISSegment segment : segmentTypes)
            {
                if (segment.matchesType(line))
                {
                    if (!segment.parseSegment(line))
                    {
                        System.err.println(segment.getLastError());
                        ok = false;
                    }
                    break;
                }
            }
        }
        for (ZISSegment segment : segmentTypes)
        {
            if (segment.manditory() && !segment.isSet())
            {
                ok = false;
            }
        }
        return ok;
    }

    /** Puts the values of all parsed segments into the map. */
    public void populateResultsMap(HashMap<String, Object> results)
    {
        for (ZISSegment segment : segmentTypes)
        {
            results.putAll(segment.values);
        }
    }

    /** The parser of one segment type; a subclass stores the values it reads under their keys. */
    public abstract static class ZISSegment
    {
        /** Flow flag of the segment parsers; 0 in normal operation. */
        public static int guard;

        /** Whether a value must be present for the segment to count as complete. */
        public enum RequiredFulfillment
        {
            COMPLETE, NOREQ
        }

        final HashMap<String, Object> values = new HashMap<String, Object>();

        private boolean set;

        private boolean complete = true;

        public abstract String getLastError();

        public abstract boolean parseSegment(String segment);

        public abstract boolean matchesType(String type);

        public abstract boolean manditory();

        /** Splits the text of a segment at its '~' separators, keeping empty fields. */
        protected ArrayList<String> splitFields(String text)
        {
            ArrayList<String> fields = new ArrayList<String>();
            String[] parts = text.split("~", -1);
            for (int i = 0; i < parts.length; i++)
            {
                fields.add(parts[i]);
            }
            return fields;
        }

        /** @return field i (from 0), or null past the end */
        protected Object getField(ArrayList fields, int i)
        {
            return i >= 0 && i < fields.size() ? fields.get(i) : null;
        }

        protected Object fieldAt(ArrayList fields, int i)
        {
            return getField(fields, i);
        }

        protected void setValue(String key, Object value, RequiredFulfillment required)
        {
            if (value != null)
            {
                values.put(key, value);
            }
            else if (required == RequiredFulfillment.COMPLETE)
            {
                complete = false;
            }
        }

        protected void putResult(String key, Object value, RequiredFulfillment required)
        {
            setValue(key, value, required);
        }

        protected void setAsSet()
        {
            set = true;
        }

        /** Whether the segment was read with all its required values. */
        protected boolean isSet()
        {
            return set && complete;
        }
    }
}
