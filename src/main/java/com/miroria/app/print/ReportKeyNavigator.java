/*
 * Routes key presses in the ReportSelector dialog by checking the key code against Tab, Down, Up
 * and Escape in turn. The first match handles the key and returns. Keys that match none are left
 * to the focused component.
 */
package com.miroria.app.print;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Handles keyboard navigation within the {@link ReportSelector} dialog, including
 * Tab/Escape shortcuts and arrow-key focus traversal between the file table
 * and the correspondents table.
 */
class ReportKeyNavigator extends KeyAdapter
{
  private final ReportSelector selector;

  ReportKeyNavigator( ReportSelector selector )
  {
    this.selector = selector;
  }

  @Override
  public void keyPressed( KeyEvent event )
  {
    boolean skip = Printer.skipChecks;
    int keyCode = event.getKeyCode();
    // 9 is KeyEvent.VK_TAB; Tab moves focus forward from the file table and Shift+Tab moves it
    // back.
    int expected = 9;
    if( !skip )
    {
      if( keyCode == expected )
      {
        if( !event.isShiftDown() )
        {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent( this.selector.fileTable );
          if( skip )
          {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent( this.selector.fileTable );
          }
        }
        else
        {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent( this.selector.fileTable );
        }

        // Consuming the event keeps the focused component from also acting on the Tab.
        event.consume();
        if( !skip )
        {
          return;
        }
      }

      keyCode = event.getKeyCode();
      // 40 is VK_DOWN; on the last row it leaves the correspondents table instead of moving the
      // selection.
      expected = 40;
    }

    if( !skip )
    {
      if( keyCode == expected )
      {
        int selectedRow = this.selector.correspondentsTable.getSelectedRow();
        if( !skip )
        {
          // With 5 rows only row 4 matches; an empty table also matches, since no selection gives
          // -1 and 0 - 1 is -1.
          if( selectedRow == this.selector.correspondentsTable.getRowCount() - 1 )
          {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent( this.selector.correspondentsTable );
            event.consume();
          }
        }
        else
        {
          event.consume();
        }

        if( !skip )
        {
          return;
        }
      }

      keyCode = event.getKeyCode();
      expected = 38;
    }

    if( !skip )
    {
      if( keyCode == expected )
      {
        // 38 is VK_UP; unless the first row is selected, including when nothing is selected, the
        // table handles the key itself.
        if( this.selector.correspondentsTable.getSelectedRow() != 0 )
        {
          return;
        }

        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent( this.selector.correspondentsTable );
        event.consume();
        if( !skip )
        {
          return;
        }
      }

      keyCode = event.getKeyCode();
      // 27 is VK_ESCAPE, which acts like pressing the cancel button.
      expected = 27;
    }

    if( keyCode == expected )
    {
      this.selector.cancelButton.doClick();
    }

  }
}
