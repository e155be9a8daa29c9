/*
 * Action listener that switches a DCMViewDialog between single-image and multi-image viewing,
 * based on whether its multiImageButton is selected. Any other failure is reported with a resource
 * message, and the view is refreshed afterwards even if switching failed.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.dicom.ImageNotFoundException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewModeListener implements ActionListener
{
    final DCMViewDialog dialog;

    ViewModeListener(DCMViewDialog dcmViewDialog)
    {
        dialog = dcmViewDialog;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object o = null;
        DCMView.Mode mode;
        // The choice is read from the button's state when the event fires, so one listener serves
        // both buttons.
        if (!dialog.multiImageButton.isSelected())
        {
            mode = DCMView.Mode.SINGLE_IMAGE;
        }
        else
        {
            mode = DCMView.Mode.MULTI_IMAGE;
        }

        try
        {
            dialog.setViewMode(mode);
        }
        catch (ImageNotFoundException ine)
        {
            // a missing image is silently ignored
        }
        catch (Exception e)
        {
            // Reports any other failure with the message found under decodedKey; it does not stop
            // the refresh below.
            ErrorReport.process(e, DCMViewDialog.getResource().getString(decodedKey));
        }

        // Runs after every outcome, including the ignored missing image, so the view always shows
        // the current state.
        dialog.updateView();
    }

    private static final String decodedKey;

    /**
     * Builds decodedKey, the resource key for the error message, once when the class loads; the
     * result is interned.
     */
    static
    {
        char[] chars = "".toCharArray();
        int k = 0;
        // XOR-decoded with a repeating five-value key
        while (k < chars.length)
        {
            int key;
            switch (k % 5)
            {
                case 0:
                    key = 116;
                    break;

                case 1:
                    key = 31;
                    break;

                case 2:
                    key = 29;
                    break;

                case 3:
                    key = 98;
                    break;

                default:
                    key = 36;
                    break;
            }

            chars[k] = (char) (chars[k] ^ key);
            ++k;
        }
        decodedKey = (new String(chars)).intern();
    }
}
