package com.miroria.api.data;

public class ValidationResult {
    private int messageDna;
    boolean error;

    private static ValidationResult required = new ValidationResult(-1);

    /**
     * @param mlDna the DNA that defines the error message
     */
    ValidationResult(int mlDna) {
        this(mlDna, true);
    }

    /**
     * @param mlDna the DNA that defines the error message
     * @param isError is this a warning or an error
     */
    ValidationResult(int mlDna, boolean isError) {
        this.messageDna = mlDna;
        this.error = isError;
    }


    /**
     * 
     * Returns the message DNA for this error
     *
     * @return the message DNA
     */
    public int getMessageDna() {
        return messageDna;
    }


    /**
     * @return true if there is an error. False if there is a warning
     */
    public boolean isError() {
        return error;
    }

    /** The returned {@link ValidationResult} indicates an empty required field */
    public static ValidationResult getRequired() {
        return required;
    }


}
