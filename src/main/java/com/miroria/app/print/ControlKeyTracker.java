/*
 * Keeps Printer.isControlPress in step with the Control key, acting as a keyboard post-processor
 * that sees key events after dispatch.
 */
package com.miroria.app.print;

import java.awt.KeyEventPostProcessor;
import java.awt.event.KeyEvent;

/**
 * Tracks whether the Control key is held down; the event is never reported as consumed.
 */
final class ControlKeyTracker implements KeyEventPostProcessor
{
  @Override
  public boolean postProcessKeyEvent( KeyEvent event )
  {
    boolean skip = Printer.skipChecks;
    int value = event.getKeyCode();
    int expected = 17;
    pressCheck:
    {
      if( !skip )
      {
        // 17 is KeyEvent.VK_CONTROL and 401 below is KEY_PRESSED.
        if( value == expected )
        {
          value = event.getID();
          expected = 401;
          if( skip )
          {
            break pressCheck;
          }

          if( value == expected )
          {
            Printer.isControlPress = true;
          }
        }

        value = event.getKeyCode();
        if( skip )
        {
          return ( value & 1 ) != 0;
        }

        expected = 17;
      }
    }

    if( value == expected )
    {
      value = event.getID();
      if( skip )
      {
        return ( value & 1 ) != 0;
      }

      // 402 is KEY_RELEASED, which clears the flag.
      if( value == 402 )
      {
        Printer.isControlPress = false;
      }
    }

    // Returning false lets any later post-processors be notified of the event as well.
    value = 0;
    return ( value & 1 ) != 0;
  }
}
