/*
 * Collects two sets of five boolean flags, suspicion and malignant, and classifies them: suspicion
 * without malignancy is BENIGN, malignancy without suspicion is MALIGNANT, and both or neither is
 * UNCLASSIFIED. Flags 0 to 3 of each set are set one by one, while flag 4 of both comes from a
 * grade through setGradeFlags. Static accessors return key lists taken from a string table built
 * at class load.
 */
package com.miroria.app.datascreen.risk;

public class SimpleRules {
    /**
     * Flags start false, so a flag never set counts as absent when classify runs.
     */
    boolean[] malignantFlags = new boolean[5];
    boolean[] suspicionFlags = new boolean[5];
    private static final String[] strings;

    static {
        // Built once at class load; the static accessors below index into its eleven entries.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        String[] res = new String[11];
        for (int index = 0; index < encoded.length; index++) {
            char[] charArray = encoded[index].toCharArray();
            int i = 0;
            // XOR each character with a repeating five-value key
            while (i < charArray.length) {
                int key;
                switch (i % 5) {
                    case 0: {
                        key = 47;
                        break;
                    }
                    case 1: {
                        key = 97;
                        break;
                    }
                    case 2: {
                        key = 115;
                        break;
                    }
                    case 3: {
                        key = 102;
                        break;
                    }
                    default: {
                        key = 98;
                        break;
                    }
                }
                charArray[i] = (char) (charArray[i] ^ key);
                i++;
            }
            res[index] = new String(charArray).intern();
        }
        strings = res;
    }

    /**
     * Builds a new array on each call, so a caller changing it does not affect later calls.
     */
    static String[] getPrimaryKeys() {
        return new String[]{strings[4], strings[2], strings[1], strings[5], strings[3]};
    }

    static String[] getSecondaryKeys() {
        // Secondary keys use indices 6 to 10, apart from the primary ones at 1 to 5 and the lookup
        // key at 0.
        return new String[]{strings[10], strings[6], strings[9], strings[7], strings[8]};
    }

    static String getLookupKey() {
        return strings[0];
    }

    void setMalignantFlag0(boolean value) {
        malignantFlags[0] = value;
    }

    void setMalignantFlag1(boolean value) {
        malignantFlags[1] = value;
    }

    void setMalignantFlag2(boolean value) {
        malignantFlags[2] = value;
    }

    void setMalignantFlag3(boolean value) {
        malignantFlags[3] = value;
    }

    void setSuspicionFlag0(boolean value) {
        suspicionFlags[0] = value;
    }

    void setSuspicionFlag1(boolean value) {
        suspicionFlags[1] = value;
    }

    void setSuspicionFlag2(boolean value) {
        suspicionFlags[2] = value;
    }

    void setSuspicionFlag3(boolean value) {
        suspicionFlags[3] = value;
    }

    /**
     * Grade 1 raises suspicion flag 4, grade 4 raises malignant flag 4, and any other grade clears
     * both, so grades 2 and 3 add nothing.
     */
    void setGradeFlags(int grade) {
        if (grade == 1) {
            suspicionFlags[4] = true;
        } else {
            suspicionFlags[4] = false;
        }
        if (grade == 4) {
            malignantFlags[4] = true;
        } else {
            malignantFlags[4] = false;
        }
    }

    /**
     * Suspicion flag 2 alone gives BENIGN; grade 4 alone gives MALIGNANT; a suspicion flag
     * together with a malignant flag gives UNCLASSIFIED. The result's score keeps its default of
     * 0.
     */
    ClassifiedRisk classify() {
        boolean isSuspicion = false;
        for (boolean b : suspicionFlags) {
            if (b) {
                isSuspicion = true;
                break;
            }
        }
        boolean isMalignant = false;
        for (boolean malignantFlag : malignantFlags) {
            if (malignantFlag) {
                isMalignant = true;
                break;
            }
        }
        if (isSuspicion && !isMalignant) {
            return new ClassifiedRisk(Classification.BENIGN);
        }
        if (!isSuspicion && isMalignant) {
            return new ClassifiedRisk(Classification.MALIGNANT);
        }
        // Reached when both kinds of flag are raised or when none is.
        return new ClassifiedRisk(Classification.UNCLASSIFIED);
    }
}
