/*
 * Prints messages tagged with a debug level. Each instance filters messages by a mask or a
 * threshold, chosen by its mode. print clamps the level to the DEBUG through FATAL range and uses
 * its base-2 logarithm to index the level-name table. Messages with the ERROR or FATAL bit go to
 * System.err, and all others go to System.out. The name table and separator are built once, when
 * the class is initialised.
 */
package com.miroria.api.utils;

public class DebugOutputHelper {
    int levelMask;
    int mode;
    private static String[] levelNames = {
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars(""))
    };
    private static final String separator;

    public DebugOutputHelper(int level, int mode) {
        this.levelMask = level;
        this.mode = mode;
    }

    public void out(String message, int debugLevel) {
        // In bitmask mode, a message prints only if its level shares a bit with levelMask. Any
        // other mode value compares against a threshold instead. For example, with a mask of 4,
        // level 8 is dropped in bitmask mode but printed in threshold mode.
        if (mode == DbgMde.MODE_LGCL_OR) {
            if ((debugLevel & levelMask) == 0) {
                return;
            }

            print(message, debugLevel);
        } else if (debugLevel >= levelMask) {
            print(message, debugLevel);
        }

    }

    /**
     * Synchronized on the instance, so calls to print on one helper run one at a time.
     */
    private synchronized void print(String message, int debugLevel) {
        int levelIdx;

        if (debugLevel > DbgLvl.LEVEL_FATAL) {
            debugLevel = DbgLvl.LEVEL_FATAL;
        } else if (debugLevel < DbgLvl.LEVEL_DEBUG) {
            debugLevel = DbgLvl.LEVEL_DEBUG;
        }
        levelIdx = levelIndex(debugLevel);

        // A combined level such as 12 includes the ERROR bit, so it goes to stderr.
        if ((debugLevel & (DbgLvl.LEVEL_ERROR | DbgLvl.LEVEL_FATAL)) != 0) {
            System.err.println(levelNames[levelIdx] + separator + message);
        } else {
            System.out.println(levelNames[levelIdx] + separator + message);
        }
    }

    /**
     * Truncates the base-2 logarithm of the level, so 1 gives index 0 and 2 gives index 1.
     */
    private static int levelIndex(int level) {
        return (int) (Math.log(level)/Math.log(2));
    }

    public static class DbgLvl {
        public static int LEVEL_DEBUG = 1;
        public static int LEVEL_INFO = 2;
        public static int LEVEL_WARNING = 4;
        public static int LEVEL_ERROR = 8;
        public static int LEVEL_FATAL = 16;
    }

    public static class DbgMde {
        public static int MODE_LGCL_OR = 1;   // print when the level shares a bit with the mask
        public static int MODE_MRE_EQL = 4;   // print when the level is at least the threshold
    }

    static {
        separator = decryptString(decryptChars(""));
    }

    /**
     * Only a one-character input is XORed, with 0x4e; longer input is returned unchanged.
     */
    private static char[] decryptChars(String src) {
        char[] ca = src.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x4e;
        }
        return ca;
    }

    private static String decryptString(char[] ca) {
        // XORs each character with a key that repeats every five positions, then interns the
        // result.
        for (int i = 0, n = ca.length; i < n; i++) {
            ca[i] ^= (i % 5 == 0) ? 0x66 : (i % 5 == 1) ? 0x54 : (i % 5 == 2) ? 0x6e : (i % 5 == 3) ? 0x23 : 0x4e;
        }
        return new String(ca).intern();
    }
}
