// Part of the stand-in for the commercial DICOM toolkit com.archimed.dicom: the value representations and their type codes (DDict.getTypeCode).
package com.archimed.dicom;

/** The DICOM value representations, by the type codes that DDict.getTypeCode gives. */
final class VR {

    static final int UN = 0;
    static final int UL = 1;
    static final int UI = 2;
    static final int US = 3;
    static final int AE = 4;
    static final int AS = 5;
    static final int AT = 6;
    static final int CS = 7;
    static final int OB = 8;
    static final int LO = 9;
    static final int SQ = 10;
    static final int DA = 11;
    static final int DT = 12;
    static final int LT = 13;
    static final int PN = 14;
    static final int IS = 15;
    static final int DS = 16;
    static final int SH = 17;
    static final int ST = 18;
    static final int SL = 19;
    static final int FD = 20;
    static final int TM = 21;
    static final int UT = 22;
    static final int SS = 23;
    static final int OW = 24;
    static final int OF = 25;
    static final int FL = 26;
    /** OB or OW, as the pixel data's bits allocated say */
    static final int OX = 27;

    private static final String[] NAMES = {
        "UN", "UL", "UI", "US", "AE", "AS", "AT", "CS", "OB", "LO", "SQ", "DA", "DT", "LT", "PN", "IS",
        "DS", "SH", "ST", "SL", "FD", "TM", "UT", "SS", "OW", "OF", "FL", "OB"
    };

    private VR() {
    }

    static String name(int code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "UN";
    }

    /** The code of a two-letter VR name, or -1. */
    static int code(String name) {
        for (int i = 0; i < NAMES.length - 1; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        switch (name) {
            // newer VRs, kept as bytes or text
            case "OD":
            case "OL":
            case "OV":
                return OB;
            case "UC":
            case "UR":
                return UT;
            case "SV":
            case "UV":
                return UN;
            default:
                return -1;
        }
    }

    /** Whether explicit VR coding gives this VR a 2-byte reserved field and a 4-byte length. */
    static boolean hasLongLength(int code) {
        return code == OB || code == OW || code == OF || code == SQ || code == UT || code == UN || code == OX;
    }

    static boolean isText(int code) {
        switch (code) {
            case UI:
            case AE:
            case AS:
            case CS:
            case LO:
            case DT:
            case LT:
            case PN:
            case SH:
            case ST:
            case TM:
            case UT:
            case DS:
            case IS:
            case DA:
                return true;
            default:
                return false;
        }
    }

    /** Text VRs that hold one value, backslashes included. */
    static boolean isSingleText(int code) {
        return code == LT || code == ST || code == UT;
    }

    static boolean isBytes(int code) {
        return code == OB || code == OW || code == OF || code == UN || code == OX;
    }

    /** The size of one binary number of this VR, or 0. */
    static int binarySize(int code) {
        switch (code) {
            case US:
            case SS:
                return 2;
            case UL:
            case SL:
            case FL:
            case AT:
                return 4;
            case FD:
                return 8;
            default:
                return 0;
        }
    }
}
