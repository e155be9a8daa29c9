package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.framework.CurrentContext;

import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The Interface defines a set of methods, that host applications must provide to plugins to access the
 * host application.
 * 模块中定义的基本方法
 */
public interface CurrentHostSystemContext extends CurrentContext {

  /**
   * Get the system menu bar.
   *
   * @return The systems menu bar (or at least part of it).
   */
  JMenuBar getSystemMenuBar();

  /**
   * Add a custom menu anywhere (incl. in submenus as descendant of the system menu bar).
   * The calling plugin has the responsibility of removing the menu upon disengagement.
   *
   * @param menu The menu to add
   *
   * @return <code>true</code> if the insertion was successful, <code>false</code> if not.
   */
  boolean addCustomMenu(JMenu menu);

  /**
   * Gets the record currently selected in the system.
   * If the selected document has multiple root nodes, only the first root is returned.
   *
   * @return The record object.
   */
  RecordTree getCurrentlySelectedRecord();

  /**
   * Gets the System Frame instance within which the selected record is displayed.
   * If the currently selected item is a serial document
   * (i.e. {@link com.miroria.api.data.RecordTree} instance), then a
   * valid {@link DFrame} instance will always be returned (since it must exist).
   * If this is not the case (e.g. a list of selected records is returned,
   * only part of a record selected, or one outside the application system),
   * no <code>DFrame</code> instance can be returned.
   * <p>
   * If the host application supports only one frame at any one time, this method should just return
   * that frame instance if a {@link RecordTree} instance is selected.
   *
   * @return The System Frame instance - or <code>null</code> if no frame contains the selected item.
   */
  DFrame getCurrentlySelectedFrame();

  /**
   * Gets a list of all currently open records.
   * Returns an empty ArrayList if no records are currently open.
   *
   * @param visibleOnly - If true, only return the records from visible frames.
   *
   * @return <code>ArrayList</code> of the currently open <code>RecordTree
   *         </code> objects (if available),
   */
  ArrayList<RecordTree> getCurrentlyOpenRecords(boolean visibleOnly);

  /**
   * Provide the plugins instantiating this plugin with access to the
   * host system system selected frames.
   *
   * @return the JDesktopPane used by the host system or <code>null</code>
   * if no JDesktopPane is available
   */
  JDesktopPane getDesktopPane();

}
