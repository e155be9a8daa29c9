package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class DateChangeReloader implements DateChangeListener
  {
   // CLASS FIELDS
   // CLASS INITIALIZATION
   // CLASS METHODS
	 // INSTANCE FIELDS
	 final ReportPanel reportPanel;
   
   // INSTANCE INITIALIZATION
   // CREATION
	 DateChangeReloader( ReportPanel panel )
	   { reportPanel = panel;
   	 }
   
   // INSTANCE METHODS
	 @Override
	 public void DateChanged( Date theDate )
     { // reload the report panel
       reportPanel.refreshView();
     }


  }
