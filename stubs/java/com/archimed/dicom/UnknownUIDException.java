// Stand-in for the commercial DICOM toolkit com.archimed.dicom: UnknownUIDException, a UID (or UID constant) the toolkit's table lacks.
package com.archimed.dicom;

public class UnknownUIDException extends DicomException {

    public UnknownUIDException() {
        super();
    }

    public UnknownUIDException(String message) {
        super(message);
    }
}
