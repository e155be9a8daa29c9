package org.talrilia;

import com.miroria.api.controls.NumericTextField;

import java.text.DecimalFormat;

/**
 * A numeric field that remembers the formatted text of the value last set
 * through setValue.
 */
class FormattedNumericField extends NumericTextField {

    DecimalFormat          formatter;
    String                 formattedText = "";
  final Editor         editor;

    FormattedNumericField(final Editor         editor,
                    final int           columns,
                    final DecimalFormat format)
    {
        super(columns, format);
        this.editor      = editor;
        this.formatter = format;
    }

    @Override
    public void setValue(final double val) {
        super.setValue(val);
        formattedText = formatter.format(val);  // keep track of the formatted text
    }

    // return true if the field appears to have been edited by the user;
    // otherwise false
    boolean isTextEdited() {
        final String state   = getText();
        final boolean equals = formattedText.equals(state);
		return !equals;
    }
}
