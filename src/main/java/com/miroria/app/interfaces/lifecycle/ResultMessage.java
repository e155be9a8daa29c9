package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.data.RecordTree;
import com.miroria.app.interfaces.hl7.Segment;

/** The HL7 result (ORU) that reports the exam back to the LifeCycle service under its LifeCycle id. */
public class ResultMessage extends LCMessage
{
    final String lcId;

    public ResultMessage(String serviceName, String lcId)
    {
        super(serviceName, "ORU^R01");
        this.lcId = lcId;
    }

    @Override
    void addData(RecordTree tree)
    {
        buildSegment(tree);
        Segment obr = new Segment("OBR");
        obr.addField("1", 1);
        obr.addField(lcId, 3);
        addSegment(obr);
    }
}
