/*
 * An argument whose value is the text "0" until setSet stores "1"; only the single-label
 * constructor presets "0". It gives an empty short description and takes its detailed one from the
 * base class's full text.
 */
package com.miroria.api.utils.commandline;

public class Option extends CommandLineArg {

    public Option(String argLabel) {
        super(argLabel);
        sArgValue = "0";
    }

    public Option(String argLabel, boolean required) {
        super(argLabel, required);
    }

    public Option(String argLabel, String desc, boolean required) {
        super(argLabel, desc, required);
    }

    public Option(String label, String desc) {
        super(label, desc);
    }

    public void setSet() {
        setVal("1");
    }

    public String getShortDescription() {
        return "";
    }

    public String getDetailedDescription() {
        return super.getFullDescrText();
    }

}
