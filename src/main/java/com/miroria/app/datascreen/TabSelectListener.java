/*
 * Reads the event ID as a character and selects a tab of the owner by it: digits from '1' upward
 * pick tabs by position, and 'N' picks the last tab.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabSelectListener implements ActionListener
{
  private TabSelectListener(PageTabbedPane owner) {this.owner=owner;}
  public void actionPerformed(ActionEvent e)
  {
    boolean F=DataFrame.F;
    // For ID '3', ienter is 2 and is selected only when there are at least four tabs, since the
    // bound excludes the last tab.
    int ienter=e.getID()-(int)'1';
    if (!F)
    if (ienter>=0&&ienter<owner.getTabCount()-1)
    {
      owner.setSelectedIndex(ienter);
    }
    if (e.getID()==(int)'N')
    {
      owner.setSelectedIndex(owner.getTabCount()-1);
    }
  }
  TabSelectListener(PageTabbedPane owner, TabPaneChangeListener owner2) {this(owner);}
  final PageTabbedPane owner;
}
