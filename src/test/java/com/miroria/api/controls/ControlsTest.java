package com.miroria.api.controls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ControlsTest {

    @Test
    public void properCaseFieldCapitalisesAndKeepsTextThatStartsWithNoLetter() throws Exception {
        ProperCaseField field = new ProperCaseField(20);
        field.setText("smith");
        assertEquals("Smith", field.getText());
        field.getDocument().insertString(0, "2 ", null);
        assertEquals("2 Smith", field.getText());
    }
}
