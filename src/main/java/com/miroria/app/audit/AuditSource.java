/*
 * Contract for loading audit data into a DataArray; implementations may throw any exception.
 */
package com.miroria.app.audit;

import javax.swing.JWindow;

public interface AuditSource {
  public abstract void getData(JWindow wSplash, DataArray dataArray, AuditFrame auditFrame, Preselect preselect) throws Exception;
}
