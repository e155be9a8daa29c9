// Stand-in for the commercial DICOM toolkit com.archimed.dicom: IllegalValueException, a value that an attribute cannot take or lacks.
package com.archimed.dicom;

public class IllegalValueException extends DicomException {

    public IllegalValueException() {
        super();
    }

    public IllegalValueException(String message) {
        super(message);
    }
}
