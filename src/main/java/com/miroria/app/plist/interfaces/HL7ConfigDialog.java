package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.ACheckBox;
import javax.swing.JComboBox;

import java.awt.Window;

/** Settings of the H7E exchange interface; OK stores them. */
class HL7ConfigDialog extends BasicDialog
{
    final HL7Interface owner;
    final ATextField facilityCode;
    final ATextField maxRecords;
    final ATextField hostname;
    final NumericTextField portNumber;
    final ACheckBox firstName;
    final ACheckBox surname;
    final ACheckBox overWrite;
    final ACheckBox hospNo;
    final ACheckBox calendar;
    final JComboBox payloadLayer;

    HL7ConfigDialog(HL7Interface owner, Window frame, String title, ATextField facilityCode, ATextField maxRecords, ATextField hostname, NumericTextField portNumber, ACheckBox firstName, ACheckBox surname, ACheckBox overWrite, ACheckBox hospNo, ACheckBox calendar, JComboBox payloadLayer)
    {
        super(frame, title);
        this.owner = owner;
        this.facilityCode = facilityCode;
        this.maxRecords = maxRecords;
        this.hostname = hostname;
        this.portNumber = portNumber;
        this.firstName = firstName;
        this.surname = surname;
        this.overWrite = overWrite;
        this.hospNo = hospNo;
        this.calendar = calendar;
        this.payloadLayer = payloadLayer;
    }

    @Override
    public void onOK()
    {
        AProperties.set(HL7Interface.strings[63], hostname.getText().trim());
        AProperties.set(HL7Interface.strings[61], portNumber.getText().trim());
        AProperties.set(HL7Interface.strings[59], facilityCode.getText().trim());
        AProperties.set(HL7Interface.strings[57], maxRecords.getText().trim());
        AProperties.set(HL7Interface.strings[58], String.valueOf(firstName.isSelected()));
        AProperties.set(HL7Interface.strings[55], String.valueOf(surname.isSelected()));
        AProperties.set(HL7Interface.strings[65], String.valueOf(overWrite.isSelected()));
        AProperties.set(HL7Interface.strings[64], String.valueOf(calendar.isSelected()));
        AProperties.set(HL7Interface.strings[54], String.valueOf(hospNo.isSelected()));
        AProperties.set(HL7Interface.strings[60], String.valueOf(payloadLayer.getSelectedItem()));
        super.onOK();
    }
}
