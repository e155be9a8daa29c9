package com.miroria.app.interfaces.edifact;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;

import java.sql.Date;

public class Edifact implements LabInterface
  {
   public boolean canSendOrder(RecordTree order)
     {
      // Orders can not be sent to the lab using edifact
      return(false);
     }

   public boolean canRequestResults(RecordTree order)
     {
      return(true);
     }

   public boolean peekResults(RecordTree order)
     {
      return(false);
     }

   public boolean sendOrder(RecordTree order)
     {
      return(false);
     }

   public boolean requestResults(RecordTree order)
     {
      boolean result=false;

      Result dialog = new Result();
      result=dialog.scan(order);
      if(!Parser.bypass)
       {
        if(result)
          {
           dialog.buildResult();
           dialog.setVisible(true);
           if(!dialog.isCancelled())
            {

             /*
              * The code below iterates through the result records and stores
              * each value in order based on the datatype of the record
              */

             for(String resultString : dialog.getResults())
              {
               // Split the result in codeName and value part using ; as separator
               int separator=resultString.indexOf(';');
               if(separator>0)
                {
                 String codeName=resultString.substring(0,separator);
                 String dataType=Dictionary.getType(codeName);

                 // Based on the type of the codeName, store the value in order

                 if(dataType.equals(""))
                    order.store(codeName,resultString.substring(separator + 1),null);
                 if(dataType.equals(""))
                    order.store(codeName,Double.parseDouble(resultString.substring(separator + 1)),null);
                  else if(dataType.equals(""))
                    order.store(codeName,Double.parseDouble(resultString.substring(separator + 1)),null);
                 if(dataType.equals(""))
                    order.store(codeName,Date.valueOf(resultString.substring(separator + 1)),null);
                 }
              }
             return(true);
            }
          }
        result=false;
        }
      return(result);
     }
  }
