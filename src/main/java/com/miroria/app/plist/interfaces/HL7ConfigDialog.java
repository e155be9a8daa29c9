/*
 * Builds the H7E settings dialog from ten fields, which OK stores in the program's settings.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.ACheckBox;
import javax.swing.JComboBox;

import java.awt.Window;

/** Settings of the H7E exchange interface; OK stores them. */
class HL7ConfigDialog extends SettingsDialog
{
    HL7ConfigDialog(HL7Interface owner, Window frame, String title, ATextField facilityCode, ATextField maxRecords, ATextField hostname, NumericTextField portNumber, ACheckBox firstName, ACheckBox surname, ACheckBox overWrite, ACheckBox hospNo, ACheckBox calendar, JComboBox payloadLayer)
    {
        // Keys pair with fields by position, not by the order of the parameters: hostname is
        // stored under strings[63], portNumber under strings[61] and facilityCode under
        // strings[59]. Each check box is stored as "true" or "false", and the combo box as its
        // chosen item's text.
        super(frame, title, new String[] {HL7Interface.strings[63], HL7Interface.strings[61], HL7Interface.strings[59], HL7Interface.strings[57],
                HL7Interface.strings[58], HL7Interface.strings[55], HL7Interface.strings[65], HL7Interface.strings[64],
                HL7Interface.strings[54], HL7Interface.strings[60]},
                hostname, portNumber, facilityCode, maxRecords, firstName, surname, overWrite, calendar, hospNo, payloadLayer);
    }
}
