/*
 * Tabbed pane that keeps a reference to the audit frame it was created for.
 */
package com.miroria.app.audit2b;

import javax.swing.JTabbedPane;

class AuditTabs
extends JTabbedPane {
    private final AuditFrame frame;

    AuditTabs(AuditFrame auditFrame) {
        this.frame = auditFrame;
    }
}
