/*
 * Tabbed pane that holds a reference back to the audit frame that owns it.
 */
package com.miroria.app.audit;

import javax.swing.JTabbedPane;

class AuditTabbedPane extends JTabbedPane
{
  final AuditFrame frame;

  AuditTabbedPane (AuditFrame frame_) { frame = frame_; }
}
