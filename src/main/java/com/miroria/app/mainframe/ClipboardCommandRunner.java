/*
 * Carries out the clipboard command string given at construction when run. If the data frame's
 * focus owner is a text component, the command is matched against three table entries for copy,
 * cut and paste on that component. Otherwise only the paste entry reaches the data frame's own
 * paste. When MiroriaFrame.bypass is true, nothing is done.
 */
package com.miroria.app.mainframe;

import com.miroria.app.datascreen.DataFrame;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * runs a clipboard command on the focused text component or the data frame
 */
class ClipboardCommandRunner implements Runnable {
  /**
   * Three entries built once at class load. Each pass converts v character by character with a
   * five-key XOR cycle, interns it and stores it in slot u, and t picks the next slot until slot 2
   * ends the loop.
   */
  private static final String[] strings;
  static {
    String s[] = new String[ 3 ];
    String v = "";
    int t = -1, u = 0;
    decode: for( ;; ) {
      char[] x = v.toCharArray( );
      for( int w = 0; w < x.length; w++ ) {
        char z = x[ w ]; 
        switch ( w % 5 ) {
          case 0: z ^= 71; break;
          case 1: z ^= 80; break;
          case 2: z ^= 7; break;
          case 3: z ^= 65; break;
          default: z ^= 50; break;
        }
        x[ w ] = z;
      }
      v = new String( x ).intern( );
      switch ( t ) {
        case 0: s[ u ] = v; u = 2; v = ""; t = 1; break;
        case 1: s[ u ] = v; break decode;
        default: s[ u ] = v; u = 1; v = ""; t = 0; break;
      }
    }
    strings = s;
  }

  final MainMenuActionListener panel;
  final DataFrame frame;
  final String command;

  /**
   * constructor
   */
  ClipboardCommandRunner( MainMenuActionListener panel, 
      DataFrame frame, String command ) {
    this.panel = panel;
    this.frame = frame; 
    this.command = command;
  }

  /**
   * run command in a runner
   */
  public void run( ) { 
    boolean dbg = MiroriaFrame.bypass;

    // process in the focused text component
    Component o = frame.getFocusOwner( );
    // A matching command returns at once, so a paste handled by a text component never also
    // triggers the frame paste.
    if( !dbg ) {
      if( o instanceof JTextComponent ) {
        if( command.equals( strings[1] ) ) {
          ( ( JTextComponent ) o ).copy( );
          if( !dbg ) {
            return;
          }
        }
        if( command.equals( strings[0] ) ) {
          ( ( JTextComponent ) o ).cut( );
          if( !dbg ) {
            return;
          }
        }
        if( command.equals( strings[2] ) ) {
          ( ( JTextComponent ) o ).paste( );
          if( !dbg ) {
            return;
          }
        }
      }
    }

    // otherwise only pasting is handled by the frame
    if( !dbg ) {
      if( !( command.equals( strings[2] ) ) ) {
        return;
      }

      frame.paste( );
    }
  }
}

// end of file
