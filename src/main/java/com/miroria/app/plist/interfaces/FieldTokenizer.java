package com.miroria.app.plist.interfaces;

/**
 * Splits a PMI message into the fields between its delimiters; unlike StringTokenizer it keeps
 * empty fields, so a field's position is its index.
 */
class FieldTokenizer
{
    final PMIInterface owner;
    private final String text;
    private final char delimiter;
    private int position;

    FieldTokenizer(PMIInterface owner, String text, char delimiter)
    {
        this.owner = owner;
        this.text = text == null ? "" : text;
        this.delimiter = delimiter;
        this.position = this.text.length() == 0 ? 1 : 0;
    }

    boolean hasMoreTokens()
    {
        return position <= text.length();
    }

    String nextToken()
    {
        int end = text.indexOf(delimiter, position);
        if (end < 0)
        {
            end = text.length();
        }
        String token = text.substring(position, end);
        position = end + 1;
        return token;
    }
}
