/*
 * Runs a path deletion against the database on its own thread, then tidies up the user interface.
 * The configured database type picks the route: type 1 embeds the path in a plain SQL update, and
 * type 8 binds it to a stored-procedure call. Whatever the result, the finally block closes the
 * statement and disposes the supplied message window. When the exit flag was set, it then either
 * shows a random tip window and shuts the frame down, or calls doExit directly.
 */
package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.CallableStatement;
import java.sql.Statement;

import javax.swing.JWindow;

class DeletePathThread extends Thread
{
   final String path;
   final JWindow msgWindow;
   final boolean exit;
   final MiroriaFrame frame;

   DeletePathThread( MiroriaFrame frame, String path, JWindow msgWindow, boolean exit )
   {
      this.frame = frame;
      this.path = path;
      this.msgWindow= msgWindow;
      this.exit = exit;
   }

   public void run()
   {
      Statement stmt = null;
      try
      {
         String sql;
	 // Any database type other than 1 or 8 runs no statement, but the finally block below still
	 // disposes the window and handles exit.
	 if( AProperties.DBType() == 1 ) {
            stmt = AGlobal.getConnection().createStatement();
	    // quotes are doubled so the path cannot end the SQL literal
	    sql = strings[0] + ( path == null ? null : path.replace( "'", "''" ) ) + "";
            stmt.executeUpdate( sql );
         }
	 else if( AProperties.DBType() == 8 ) {
	    CallableStatement cs = AGlobal.getConnection().prepareCall(strings[5]);
	    // The callable is stored in stmt so that the finally block closes it through the same path
	    // as the plain statement.
	    stmt = cs;
	    cs.setString( 1, path );
            cs.execute();
	 }
      }
      catch( Exception e ) {
         // The exception is reported and not rethrown, so window disposal and the exit handling
         // still run after a failed delete.
         ErrorReport.process( e, strings[1] );
      }
      finally {
         if( stmt != null ) {
            try { stmt.close(); } catch( Exception e ) {}
         }
         msgWindow.dispose();
         if( exit ) {
	    // The tip route is used only when the property read here equals a table entry and a tip
	    // actually loads; every other case falls through to doExit.
	    if( AProperties.get( strings[4], strings[3] ).equals( strings[2] ) ) {
               RandomTipFrame tipFrame = new RandomTipFrame();
               if( tipFrame.loadRandomTip() ) {
	    	  // The frame is hidden and shutdown(false) is called in place of doExit, while the
	    	  // tip window is shown and brought to the front.
	    	  frame.setVisible( false );
                  tipFrame.setVisible( true );
                  tipFrame.toFront();
		  frame.shutdown( false );
               } else
                  frame.doExit();
   	    } else
               frame.doExit();
         }
      }
   }

	private static final String[] strings = new String[6];

	// decodes the obfuscated string table
	static {
		// Each of the six entries is built from its own char array, XORing each char with one of
		// five keys picked by position mod 5 (position 7 gives 7 % 5 = 2, so key 0x35), then
		// interned.
		for (int n = 0; n < strings.length; n++) {
			char[] chars= "".toCharArray();
			int a = chars.length;
			int b = 0;
			while (true) {
				if (b<a) {
					switch (b % 5) {
						case 0: chars[b]= ((char) (chars[b]^ 0x10));
							break;
						case 1: chars[b]= ((char) (chars[b]^ 0x07));
							break;
						case 2: chars[b]= ((char) (chars[b]^ 0x35));
							break;
						case 3: chars[b]= ((char) (chars[b]^ 0x34));
							break;
						default: chars[b]= ((char) (chars[b]^ 0x66));
					}
					b++;
				} else {
					strings[n]= new String(chars).intern();
					break;
				}
			}
		}
	}
}
