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
         if(outer.accessMode == 0)
             AGlobal.getRecordLock().releaseLock(outer.recordType, outer.recordId);
         outer.recordId = 0;
         outer.exit();
     }
 }
