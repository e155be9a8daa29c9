/*
 * Free entry whose setVal replaces its label with the trimmed text.
 */
package com.miroria.api.utils.commandline;

public class SimpleArg extends CommandLineArg {

    public SimpleArg(String label) {
        super(label);
    }

    public void setVal(String label) {
        sArgLabel = label.trim();
    }
}
