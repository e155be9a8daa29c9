// Stand-in for the commercial DICOM toolkit com.archimed.dicom: DicomException, an error in DICOM data or its coding.
package com.archimed.dicom;

public class DicomException extends Exception {

    public DicomException() {
        super();
    }

    public DicomException(String message) {
        super(message);
    }

    public DicomException(String message, Throwable cause) {
        super(message, cause);
    }
}
