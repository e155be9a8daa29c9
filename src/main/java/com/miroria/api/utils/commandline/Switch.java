/*
 * Interprets an argument's stored text as a boolean by comparing its trimmed, lower-cased form
 * with two entries of a string table that the static block decodes once at class load. The table's
 * third entry supplies the short usage description.
 */
package com.miroria.api.utils.commandline;

public class Switch extends CommandLineArg {

    private static final String[] strings;

    public Switch(String argLabel) {
        super(argLabel);
    }

    public Switch(String argLabel, boolean required) {
        super(argLabel, required);
    }

    public Switch(String argLabel, String desc, boolean required) {
        super(argLabel, desc, required);
    }

    public Switch(String label, String desc) {
        super(label, desc);
    }

    /**
     * Accepts the value when it equals either table entry; while test mode is non-zero it returns
     * false after only the first comparison.
     */
    private static boolean TestSwitch(String argLabel) {
        int sTestMode = CommandLineArg.sTestMode;

        boolean retCond = argLabel.trim().toLowerCase().equals(strings[1]);
        if (sTestMode != 0) return false;
        if (!retCond)
            retCond = argLabel.trim().toLowerCase().equals(strings[0]);

        return retCond;
    }

    @Override
    public boolean getBlnVal() {
        // Works from the stored text, so any value other than the two accepted forms reads as
        // false.
        return TestSwitch(getStrVal());
    }

    @Override
    public String getShortDescription() {
        return strings[2];
    }

    @Override
    public String getDetailedDescription() {
        return super.getFullDescrText();
    }

    // The string table is stored encoded; each character is XORed with a repeating five-value key.
    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];

        for (int i = 0; i < encoded.length; ++i) {
            char[] chars = encoded[i].toCharArray();
            for (int x = 0; x < chars.length; ++x) {
                int k = x % 5;
                chars[x] ^= k == 0 ? 27 : k == 1 ? 30 : k == 2 ? 113 : k == 3 ? 27 : 43;
            }
            strings[i] = new String(chars).intern();
        }
    }
}
