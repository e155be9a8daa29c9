/*
 * Print painter for an audit page that draws nothing of its own: paint hands the graphics to the
 * audit frame's ratePanel, which draws into a 425 by 300 rectangle at (0, -575).
 */
package com.miroria.app.audit;

import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class AuditPagePainter extends PFPainter {
    final AuditPrinter auditPrinter;

    AuditPagePainter(AuditPrinter auditPrinter) {
        super();
        this.auditPrinter = auditPrinter;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(-450, -600);
    }

    @Override
    public void paint(Graphics2D g2d) {
        auditPrinter.auditFrame.ratePanel.Draw(g2d, new Rectangle(0, -575, 425, 300), true);
    }
}
