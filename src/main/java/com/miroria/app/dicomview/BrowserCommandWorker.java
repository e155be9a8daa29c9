/*
 * Runs one image-browser command off the event thread by matching the triggering event's action
 * command against a table of strings built once when the class loads. doInBackground reads
 * DCMImage.mode once and, when it is 0, tests the command against the table entries in a fixed
 * order. At the first match it calls the corresponding ImageBrowser operation and returns. The
 * last case toggles the browser between sitting in its own JDialog and being floated, recording
 * the result as a machine property. Commands that match nothing reach commandButtonPressed only
 * when the event came from the browser's command button.
 */
package com.miroria.app.dicomview;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.GUIHelpers;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Performs an image browser command in a background thread.
 */
class BrowserCommandWorker extends SwingWorker<Void, Object> {
    /**
     * Target of every browser operation, and owner of the float button, thumbnail panel and
     * resources used by the toggle case.
     */
    final ImageBrowser browser;

    private final ActionEvent event;
    /**
     * Component whose window ancestor decides which toggle branch runs, and which is removed from
     * that dialog in the first branch.
     */
    private final ImageBrowser imageBrowser;

    /**
     * Creates a new BrowserCommandWorker object.
     *
     *
     * @param b browser executing the command
     * @param e triggering event
     * @param imageBrowser browser component that may be docked or floated
     */
    BrowserCommandWorker(ImageBrowser b, ActionEvent e, ImageBrowser imageBrowser) {
        this.browser = b;
        this.event = e;
        this.imageBrowser = imageBrowser;
    }

    /**
     * Execute the action.
     *
     *
     * @return null
     *
     * @exception Exception if an error occurs
     */
    protected Void doInBackground() throws Exception {
    	
    	// Read once, so every mode check in this call sees the same value.
    	int state = DCMImage.mode;
    	String command = this.event.getActionCommand();
        // The flag carries a result forward: each block tests it and, if it did not return,
        // recomputes it against the next table entry, so the blocks must stay in this order.
        boolean equals = command.equals(decodedStrings[4]);
    	
    	if(state == 0) {
   		
  	  if(equals) {
          browser.selectAll();
          
      if(state == 0)
      	return null;
	   } 
	  
	  equals = command.equals(decodedStrings[0]);
    	}
      
      if (state == 0) {
    	  
       if(equals)
       {
		 browser.selectNone();
         
		 if(state == 0)
	       	return null;
		    
	      }
      
      equals = command.equals(decodedStrings[1]);
      }
     
      if (state == 0) {
    	  
     if(equals) {
        	browser.deleteSelected();
    	
        	if(state == 0)
        		return null;
        
     }
        
      equals  = command.equals(decodedStrings[8]);
      }
    	   
      if(state == 0) {
     if(equals)
       {
    	 browser.chooseThumbnailSize();
    	
       if(state == 0)
       		return null;
    	}
       
      // This is a prefix test on the same entry the exact test above used, and an exact match has
      // already returned, so only longer commands get here.
      equals = command.startsWith(decodedStrings[8]);
      }
    
     if(state == 0) {
       if(equals) {
        	// The first seven characters are dropped and the rest is parsed as the size. A
        	// non-numeric tail throws NumberFormatException, which SwingWorker keeps and rethrows
        	// from get() wrapped in an ExecutionException.
        	browser.setThumbnailSize(Integer.parseInt(command.substring(7)));
        	
        	if(state == 0)
        		return null;
        	
        
      }
      
    equals = command.equals(decodedStrings[13]);
     }
      
       if(state == 0) {
      if(equals)
      {
    	  browser.exportSelected();
      
    	  if(state == 0)
      	   	return null;
       }
      
     equals = command.equals(decodedStrings[3]);
       }
        
        if(state == 0) {
          if(equals)
          {
             browser.printSelected();
             
             if (state == 0)
             	return null;
            
          }
        
        equals = command.equals(decodedStrings[5]);
        }
        
        if(state == 0) {
          if(equals)
          {
             browser.refresh();
             
             if(state == 0)
              	return null;
          }
        
        equals = command.equals(decodedStrings[9]);
        }
        
        if(state == 0) {
             if(equals)
         {
        	 String name;
        	 // The directory path comes from a stored machine property. If that lookup yields
        	 // null, new File throws NullPointerException.
        	 name = AProperties.getMachineProperty(decodedStrings[12]);
             browser.openDirectory(new File(name));
            
             if(state == 0)
              	return null;
         }
        
        equals = command.equals(decodedStrings[7]);
        }
       
   	        if(state == 0) {
        if (equals)
          {
           browser.importImages();
           
           if(state == 0)
           	return null;
           }      
     
        equals = command.equals(decodedStrings[6]);
   	        }
        
      if(equals)
   {
    	Window window = SwingUtilities.getWindowAncestor(imageBrowser);
    	if(state == 0) {
    	// With a JDialog ancestor, the browser is taken out, the dialog disposed, the thumbnails
    	// re-laid and the float button's icon and tooltip reset. The property key then gets one
    	// value, is saved, and the call returns.
    	if (window instanceof JDialog) {
             JDialog win = ((JDialog) (SwingUtilities.getWindowAncestor(imageBrowser)));
             win.remove(imageBrowser);
             win.dispose();
             browser.thumbnailPanel.fixImages();
             browser.floatButton.setIcon(GUIHelpers.floatIcon);
             browser.floatButton.setToolTipText(browser.resources.getString(decodedStrings[6]));
             AProperties.setMachineProperty(decodedStrings[2], decodedStrings[11]);
             AProperties.save();
             
             if(state == 0)
              	return null;
          }
       
       // Otherwise the browser is floated and the same key gets the other value. The save below
       // persists it, and the main frame is brought to the front.
       browser.floatBrowser();
       AProperties.setMachineProperty(decodedStrings[2], decodedStrings[10]);
    	}
       AProperties.save();
       AGlobal.getFrame().toFront();
       
       if (state == 0)
      	 return null;
       }   
	  
      // With a nonzero mode, the event ends in commandButtonPressed whatever its command.
      if (state != 0) {
          browser.commandButtonPressed();
          return null;
      }
      
      // No command matched, so only an event from the browser's command button triggers the
      // command-button action; any other source does nothing.
      Object source = this.event.getSource();
      
     if (source == browser.commandButton) {
      browser.commandButtonPressed();
       }
           
      return null;
 
    }	

     private static final String[] decodedStrings;

	// Decodes the XOR-encoded action commands and property keys
	static
	{
		String[] strings = new String[14];
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		
		for (int idx = 0; idx < encoded.length; idx++)
		{
			char[] chars = encoded[idx].toCharArray();
			
			for (int pos = 0; pos < chars.length; pos++)
			{
				int value;
				
				// Each character is XORed with a key picked by its position modulo 5, so the five
				// keys repeat every five characters. Applying the same XOR again restores the
				// input, and the results are interned.
				switch(pos % 5)
				{
				case 0:
                    value = 65;
					  break;
				case 1:
                    value = 56;
					  break;
				case 2:
                    value = 2;
					  break;
				case 3:
                    value = 22;
					  break;
				default:
                    value = 56;
                    break;
				}
				
				chars[pos] = (char)(value ^ chars[pos]);
			}
			
			strings[idx] = new String(chars).intern();
		}
		
		decodedStrings = strings;
     }
	
    
}
