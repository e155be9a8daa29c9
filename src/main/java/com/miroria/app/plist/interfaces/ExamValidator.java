package com.miroria.app.plist.interfaces;

import com.miroria.api.data.RecordTree;

/** Validating an exam for UHL sends it to the hospital system as an HL7 result message. */
class ExamValidator
{
    final UHLInterface owner;

    ExamValidator(UHLInterface owner)
    {
        this.owner = owner;
    }

    boolean validate(RecordTree tree)
    {
        return new HisRequestSender(owner).sendRecord(tree);
    }
}
