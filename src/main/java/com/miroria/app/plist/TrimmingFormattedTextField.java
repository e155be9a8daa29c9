package com.miroria.app.plist;

import com.miroria.api.controls.AFormattedTextField;

import javax.swing.text.MaskFormatter;

class TrimmingFormattedTextField extends AFormattedTextField {

	 public  TrimmingFormattedTextField(MaskFormatter maskformatter) {
       super(maskformatter);
   }
   public String getText() {
       String  s ;

		 
		s	= super.getText();
		// Without focus, text that trims down to a single character counts as empty
		if (!isFocusOwner()) {
		if (s.trim().length() == 1)
	    
			s = "";
	}
       
       return s;
   }
    
}
