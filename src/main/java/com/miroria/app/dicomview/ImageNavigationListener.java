/*
 * Steps a DCMViewDialog one image forward or back in its series in response to mouse-wheel turns
 * and button actions. Both entry points lead to nextImage and previousImage. These keep the
 * dialog's currentImage inside the series bounds, load the new index through dialog.loadImages,
 * hide the overlay and refresh the display. Action commands are matched case-insensitively against
 * two strings built once at class load.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.dicom.ImageNotFoundException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelListener;
import java.util.logging.Level;

/**
 * Handles next-image and previous-image events.
 */
class ImageNavigationListener implements ActionListener, MouseWheelListener {
    /**
     * Navigation reads and changes this dialog's currentImage field directly.
     */
    final DCMViewDialog dialog;

    /**
     * Creates a new ImageNavigationListener object.
     *
     */
    private ImageNavigationListener(DCMViewDialog g) {
        dialog = g;
    }

    /**
     * Get the mousewheel to cycle the images.
     *
     *
     * @param e MouseWheelEvent
     *
     * @see java.awt.event.MouseWheelListener#mouseWheelMoved(MouseWheelEvent)
     */
    public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {

    	    // This mode check guards only the negative-rotation branch. A negative rotation (wheel
    	    // turned away from the user) shows the next image and consumes the event.
    	    if(DCMImage.mode == 0)
    	    
        if ((e.getWheelRotation() < 0)) {
            nextImage();
            if(DCMImage.mode == 0)
            	 e.consume();
            return;
        } 
        
    	// A positive rotation steps back. The event is consumed even when the rotation is zero or
    	// the index cannot move.
    	if (e.getWheelRotation() > 0) {
            previousImage();
        }
    	
        e.consume();
    }

    /**
     * Handles button-click events.
     *
     *
     * @param e ActionEvent
     *
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
    	
    	boolean b;
    	int state = DCMImage.mode;
    	// Entry 1 selects the previous image and entry 0 the next; a command matching neither is
    	// ignored.
    	b = e.getActionCommand().equalsIgnoreCase(decodedStrings[1]);
    	
    	if(state == 0)
    	{
    		if(b)
    	{
    		previousImage();
    		
    		if(state == 0)
    			return;
    	}
    	
    	b = e.getActionCommand().equalsIgnoreCase(decodedStrings[0]);
    	}
    	
    	if(b)
              nextImage();
    }

    /**
     * Show next image.
     */
    private void nextImage() {
        
    	DCMViewDialog current = dialog;
    	
    	if (DCMImage.mode == 0) {
    		// This stops at the last index. With 10 images and currentImage 9, the test 9 < 9
    		// fails and nothing loads, but the display is still updated and repainted.
    		if ((dialog.currentImage < (dialog.imageSeries.getImageCount() - 1))) {
                int[] tmp;
                (tmp = new int[1])[0] = ++dialog.currentImage;
                // The index is advanced before loading and is not rolled back if loadImages fails.
                loadImage(tmp);
                dialog.overlay.setVisible(false);
            }

            current.updateDisplay();
    	}
        
        current.viewPanel.repaint();
    }

    /**
     * Show previous image.
     */
    private void previousImage() {
    	
    	DCMViewDialog current = dialog;
    	
    	if(DCMImage.mode == 0) {
    		// At index 0 there is nothing earlier, so only the display refresh runs.
    		if (dialog.currentImage > 0) {
                int[] tmp;
                (tmp = new int[1])[0] = --dialog.currentImage;
                loadImage(tmp);
                dialog.overlay.setVisible(false);
            }

    		current.updateDisplay();
    	}
        current.viewPanel.repaint();
    }

    /**
     * Load the images with the given indices.
     *
     *
     * @param s image indices
     */
    private void loadImage(int[] s) {
        try {
            // A missing image is logged as a warning and any other Exception goes to
            // ErrorReport.process, so no Exception reaches the navigation caller.
            dialog.loadImages(s);
        } catch (ImageNotFoundException e) {
            ErrorReport.write(e.getLocalizedMessage(), Level.WARNING);
        } catch (Exception e) {
            ErrorReport.process(e);
        }
    }

	/**
	 * The second argument is ignored. This is the only non-private way to construct the listener.
	 */
	ImageNavigationListener(DCMViewDialog dcmViewDialog2, DialogActionListener h) {
		this(dcmViewDialog2);
	}
	
	private static final String[] decodedStrings;
	
	// Decodes the XOR-encoded action commands
	static
	{
		String[] strings = new String[2];
		String[] encoded = { "", "" };
		
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int value;
				
				// This uses the same position-cycled XOR as the browser worker, with its own five
				// keys.
				switch (i % 5)
				{
				case 0:
                    value = 25;
					break;
				case 1:
                    value = 13;
					break;
				case 2:
                    value = 84;
					break;
				case 3:
                    value = 34;
					break;
				default:
                    value = 6;
                    break;
				}
				
				chars[i] = (char)(value ^ chars[i]);
			}
			
			strings[index] = new String(chars).intern();
		}
		
		decodedStrings = strings;
	}
}
