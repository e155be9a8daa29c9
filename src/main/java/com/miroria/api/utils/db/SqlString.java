package com.miroria.api.utils.db;

public class SqlString
{
    /**
     * Doubles each single quote in the input,
     * to format the input string for SQL.
     *
     * @param input The string we wish to use with our SQL query
     * @return The string with the single quotes doubled
     **/
    public static String format(String input)
    {
        if ((input == null) || (input.indexOf('\'') < 0))
            return input;
        StringBuffer buf = new StringBuffer(input);
        for (int i=0; i < buf.length(); i++)
            if (buf.charAt(i) == '\'')
                buf.insert(i++, '\'');
        return new String(buf);
    }
}
