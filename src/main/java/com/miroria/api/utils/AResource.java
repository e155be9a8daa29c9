package com.miroria.api.utils;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * This overrides the base ListResourceBundle and adds helper
 * methods.  This class is used and based on the preferences to
 * base a class message file on.  Make sure these are defined
 * on a per user interface area.
 */
public abstract class AResource extends ListResourceBundle
{
    public static boolean verbose = false;

    /** Flow flag of the resource users; false in normal operation. */
    public static boolean toggleFlag = false;

    /** Flow flag of the resource users; false in normal operation. */
    public static boolean glassBoxMode = false;

    // static routines
    private static final String mnemonicPrefix = unmask("");

    /**
     * Reverses the XOR masking of a string constant.
     */
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0: mask = 6; break;
                case 1: mask = 97; break;
                case 2: mask = 66; break;
                case 3: mask = 10; break;
                default: mask = 70; break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Gets an action or menu mnemonic for this bundle with the given name.
     * If no mnemonic is defined, then
     * no mnemonic will be assigned - VK_UNDEFINED.
     *
     * @param aKey The key of the message entry to look up
     * @return A Mnemonic
     */
    public int getMnemonic(String aKey)
    {
        String keyString = mnemonicPrefix + aKey;
        String entry;
        
        try
        {
            entry = getString(keyString);
            return entry.charAt(0);
        }
        catch (MissingResourceException mre) {};

        // no mnemonic
        return 0;
    }
}
