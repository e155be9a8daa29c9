/*
 * Closes a DataFrame. When lockState is 0 it first releases the record lock held on lockTable and
 * recordNo.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* @exclude
*/
class ExitListener
    implements ActionListener
{

     final DataFrame outer;


    ExitListener(DataFrame dataframe)
    {
        this.outer=dataframe;
    }

     public void actionPerformed(ActionEvent e)
     {
         if(outer.lockState == 0)
             AGlobal.getRecordLock().releaseLock(outer.lockTable, outer.recordNo);
         // This is reset only after the release, because the release call reads recordNo.
         outer.recordNo = 0;
         outer.exit();
     }
 }
