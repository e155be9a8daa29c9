/*
 * Saves a data frame and then, on the same background thread, waits and closes it. save() clears
 * the result and starts the thread. run() saves the frame, turns message auto-close on, and sleeps
 * in twelve steps, checking inContinueState after each step and abandoning the close if it is
 * false. It then de-iconifies, selects and closes the frame, setting result to 1 on success.
 * getStatus reports 0 while the thread is alive and the result afterwards.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.Messages;
import com.miroria.app.datascreen.DataFrame;

import java.beans.PropertyVetoException;

class SaveFrameThread extends Thread
{
   DataFrame frame;
   private boolean continueState = true;
   int delay = 0;
   int result = 0;

   public synchronized boolean inContinueState()
   {
      return continueState;
   }

   public SaveFrameThread( DataFrame frame, int delay )
   {
      this.frame = frame;
      result = 0;
      // The wait is the given delay minus 10000 ms, floored at 0. A delay of 30000 gives 20000,
      // which is twelve sleeps of 20000 / 12 = 1666 ms each. A delay of 5000 gives no wait at all.
      this.delay = delay - 10000;
      if( this.delay < 0 )
         this.delay = 0;
   }

   public void save()
   {
      result = 0;
      start();
   }

   int getStatus()
   {
      // 0 means either still running or finished without closing, since result becomes 1 only
      // after setClosed succeeds.
      return isAlive() ? 0 : result;
   }

   String getFrameTitle()
   {
      // With no frame, a new copy of the fixed text is returned as the title.
      return frame == null ? new String( text ) : frame.getTitle();
   }

   public void run()
   {
      frame.save();
      Messages.setAutoClose( true );
      for(int i=0;i<12;i++) {
         try {
            Thread.sleep( delay / 12 );
            if( !inContinueState() ) {
               Messages.setAutoClose( false );
               return;
            }
         } catch( InterruptedException ignoreMe ) {}
      }
      try {
         try {
            if( frame.isIcon() )
               frame.setIcon( false );
            frame.setSelected( true );
         }
         catch( PropertyVetoException e ) {
         }
         // the frame is closed even if selecting it was vetoed
         try {
            frame.setClosed( true );
            result = 1;
         }
         catch( PropertyVetoException e ) {
         }
      }
      finally {
         // Auto-close is switched off on every exit from the close attempt, including a vetoed
         // close.
         Messages.setAutoClose( false );
      }
   }
	private static final String text;
	
	static {
		char[] chars= "".toCharArray();
		int a = chars.length;
		int b = 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
					case 0: chars[b]= ((char) (chars[b]^ 0x5A));
						break;
					case 1: chars[b]= ((char) (chars[b]^ 0x45));
						break;
					case 2: chars[b]= ((char) (chars[b]^ 0x3D));
						break;
					case 3: chars[b]= ((char) (chars[b]^ 0x27));
						break;
					default: chars[b]= ((char) (chars[b]^ 0x70));
				}
				b++;
			} else {
				text= new String(chars).intern();
				break;
			}
		}
	}
}
