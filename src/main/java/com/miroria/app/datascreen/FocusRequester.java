/*
 * Runnable that, when run, requests keyboard focus for the owning DataFrame's focusComponent, cast
 * to JComponent.
 */
package com.miroria.app.datascreen;

import javax.swing.JComponent;

// Focus requester
 class FocusRequester implements Runnable
   { @Override
     public void run()
          { ((JComponent)owner.focusComponent).requestFocus(); }
     /**
      * focusComponent is read only inside run, so focus goes to whichever component it holds at
      * that moment.
      */
     final DataFrame owner;
     FocusRequester(DataFrame owner)   {this.owner=owner;}
   }
