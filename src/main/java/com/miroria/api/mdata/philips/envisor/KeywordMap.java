/*
 * Maps keyword names to Parser type constants and strips a matched keyword from the parser's
 * current line. addMapping classifies a name by comparing a key, ignoring case, with a fixed
 * string table built in the static block, then stores the name under the matching Parser type.
 * matchPrefix reads and rewrites parser.currentLine directly, so it shares that field with Parser.
 * Mappings must be added before matching can return anything.
 */
package com.miroria.api.mdata.philips.envisor;

import java.util.HashMap;

/**
 * KeywordMap Class.
 * The class that holds the keyword map.
 */
class KeywordMap extends HashMap<String, Integer>
{
    //  Pointer to the parser instance.
    final Parser parser;

    /**
     * Create the instance.
     */
    // ------------------------------------------------------------------------
    KeywordMap(Parser pars)
    {
        super();
        parser = pars;
    }

    /**
     * Add the mapping to the object.
     */
    // ------------------------------------------------------------------------
    void addMapping(String key, String name)
    {
        // Keys are compared in this fixed order and the first match wins. A key matching none of
        // the nine strings adds nothing, and put replaces any earlier type stored for the same
        // name.
        if (key.equalsIgnoreCase(strings[7]))
        {
            put( name, Parser.TYPE_ONE );
            return;
        }

        if (key.equalsIgnoreCase(strings[1]))
        {
            put( name, Parser.TYPE_TWO ); 
            return;
        }

        if (key.equalsIgnoreCase(strings[5]))
        {
            put( name, Parser.TYPE_THREE ); 
            return;
        }

        if (key.equalsIgnoreCase(strings[4]))
        {
            put( name, Parser.TYPE_FOUR ); 
            return;
        }

        if (key.equalsIgnoreCase(strings[6]))
        {
            put( name, Parser.TYPE_NINE ); 
            return;
        }

        if (key.equalsIgnoreCase(strings[0]))
        {
            put( name, Parser.TYPE_FIVE ); 
            return;
        }

        if (key.equalsIgnoreCase(strings[8]))
        {
            put( name, Parser.TYPE_SIX ); 
            return;
        }

        if (key.equalsIgnoreCase(strings[3]))
        {
            put( name, Parser.TYPE_SEVEN ); 
            return;
        }

        // As the final check, this one needs no return.
        if (key.equalsIgnoreCase(strings[2]))
            put( name, Parser.TYPE_EIGHT ); 

    }

    /**
     * Look for a prefix (if found, trim command and return).
     */
    // ------------------------------------------------------------------------
    Integer matchPrefix()
    {
        // Keys are tried in HashMap iteration order, which is unspecified, so when one keyword is
        // a prefix of another, either may be the one matched.
        for (String name : keySet())
        {
            //  Check whether the line starts with this keyword.
            boolean match = parser.currentLine.startsWith(name);
        
            //  If matched, strip the keyword and return its type.
            if (match)
            {
                //  Get the length...
                int thelen = name.length();
        
                //  If more data, parse it off and return.
                if (parser.currentLine.length() > thelen)
                {
                    // The +1 also skips one separator character after the keyword: keyword "AB" on
                    // line "AB 12" leaves "12", and on line "AB1" leaves "".
                    parser.currentLine = parser.currentLine.substring( thelen + 1);
                }
                else
                    parser.currentLine = "";
        
                //  Return the match.
                return get(name);
            }
    
        }
        // No keyword prefixes the line, so currentLine is left unchanged.
        return null;
    }

    /** String variables. */
    private static final String[] strings;
    /**
     * Fills the table once at class load. Each pass XORs the key's characters with a value cycle,
     * interns the result and stores it at index i.
     */
    static
    {
        String str[] = new String[9];
        String key = "";
        int k = -1, i = 0;

        decode:
        while (true)
        {
            char[] chars = key.toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int l;
                // The XOR value cycles with the position: j = 6 gives 6 % 5 = 1 and so uses 67.
                switch (j % 5)
                {
                case 0 : l = 87; break;
                case 1 : l = 67; break;
                case 2 : l = 65; break;
                case 3 : l = 87; break;
                default: l = 104; break;
                }
                chars[j] = (char)(chars[j] ^ l);
            }

            String ret = (new String(chars)).intern();
            // k steps the slot. The first pass (k = -1, the default case) fills index 0, k = 0
            // fills index 1, and so on until k = 7 fills index 8 and ends the loop.
            switch (k)
            {
            case 0 : str[i] = ret; key = ""; i = 2; k = 1; continue decode;
            case 1 : str[i] = ret; key = ""; i = 3; k = 2; continue decode;
            case 2 : str[i] = ret; key = ""; i = 4; k = 3; continue decode;
            case 3 : str[i] = ret; key = ""; i = 5; k = 4; continue decode;
            case 4 : str[i] = ret; key = ""; i = 6; k = 5; continue decode;
            case 5 : str[i] = ret; key = ""; i = 7; k = 6; continue decode;
            case 6 : str[i] = ret; key = ""; i = 8; k = 7; continue decode;
            case 7 : str[i] = ret; break decode;
            default: str[i] = ret; 
                key = ""; i = 1; k = 0; continue decode;
            }
        }
        strings = str;
    }
}
