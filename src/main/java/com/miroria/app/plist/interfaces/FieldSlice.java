package com.miroria.app.plist.interfaces;

/** A named fixed-width field of an Opale line: the characters from start up to end. */
class FieldSlice
{
    final String name;
    final int start;
    final int end;

    FieldSlice(String name, int start, int end)
    {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    /** @return the trimmed field, or "" where the line is too short */
    String extract(String line)
    {
        if (line == null || line.length() <= start)
        {
            return "";
        }
        return line.substring(start, Math.min(end, line.length())).trim();
    }
}
