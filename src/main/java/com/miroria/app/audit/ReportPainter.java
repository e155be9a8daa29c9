/*
 * Lets the print framework render the audit screen's rate chart: it reports a fixed preferred
 * size, and paint hands the supplied graphics to ratePanelMain.Draw with a fixed target rectangle.
 */
package com.miroria.app.audit;

import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class ReportPainter extends PFPainter
{
    private final AuditPrinter auditPrinter;

    ReportPainter(AuditPrinter auditPrinter)
    {
        this.auditPrinter = auditPrinter;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(-450, -600);
    }

    @Override
    public void paint(Graphics2D g)
    {
        auditPrinter.auditFrame.ratePanelMain.Draw(g, new Rectangle(450, -250, 425, 300), true);
    }

}
