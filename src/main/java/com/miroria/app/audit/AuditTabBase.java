package com.miroria.app.audit;

import javax.swing.JPanel;

/** Base of the audit frame's tabs: holds the frame and the data set it shows. */
public abstract class AuditTabBase extends JPanel
{
    protected AuditFrame frame;
    protected AuditFrame auditFrame;
    protected Measurements data;
    protected Measurements dataSet;
    protected Measurements dateRange;

    public AuditTabBase(AuditFrame frame)
    {
        this.frame = frame;
        this.auditFrame = frame;
        data = dataSet = dateRange = new Measurements(frame);
    }
}
