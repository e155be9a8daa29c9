/*
 * A labelled argument whose value comes from the next command line entry; all four constructors
 * pass straight to CommandLineArg.
 */
package com.miroria.api.utils.commandline;

public class PairedArg extends CommandLineArg {

    public PairedArg(String argLabel) {
        super(argLabel);
    }

    public PairedArg(String argLabel, boolean required) {
        super(argLabel, required);
    }

    public PairedArg(String argLabel, String desc, boolean required) {
        super(argLabel, desc, required);
    }

    public PairedArg(String label, String desc) {
        super(label, desc);
    }
}
