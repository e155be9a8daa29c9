package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.data.RecordTree;

/** The HL7 order (ORM) that asks the LifeCycle service for a risk calculation of the exam. */
public class RequestMessage extends LCMessage
{
    public RequestMessage(String serviceName)
    {
        super(serviceName, "ORM^O01");
    }

    @Override
    void addData(RecordTree tree)
    {
        buildSegment(tree);
    }
}
