/*
 * Checks the base font size a printer gets with no font size setting; the empty initDialog skips
 * any dialog setup.
 */
package com.miroria.app.print;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;

import org.junit.Test;

public class PrinterTest {

    @Test
    public void printerWithNoFontSizeSettingTakesTheDefaultBaseFontSize() {
        Printer printer = new Printer() {
            public void initDialog(JDialog dialog) {
            }
        };
        assertEquals(10, printer.baseFont.getSize());
    }
}
