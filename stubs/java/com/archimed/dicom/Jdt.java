// Stand-in for the commercial DICOM toolkit com.archimed.dicom: Jdt, the toolkit's implementation class UID and version name.
package com.archimed.dicom;

/** The implementation identity written into file meta information and associations. */
public final class Jdt {

    /** A UID of the 2.25 (UUID) root, derived from a fixed name-based UUID. */
    private static final String IMPLEMENTATION_CLASS_UID = "2.25.66232003960128163290007043237722965182";
    private static final String IMPLEMENTATION_VERSION_NAME = "MIRORIA_DCM_1";

    private Jdt() {
    }

    public static String getImplementationClassUID() {
        return IMPLEMENTATION_CLASS_UID;
    }

    public static String getImplementationVersionName() {
        return IMPLEMENTATION_VERSION_NAME;
    }
}
