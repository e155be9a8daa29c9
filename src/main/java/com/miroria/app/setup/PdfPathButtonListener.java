/*
 * Lets a button fill the PathSettingsDialog's directoryField: the current text goes to getPDFPath,
 * and a non-null result replaces it, while null leaves the field unchanged.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PdfPathButtonListener implements ActionListener{
    private final PathSettingsDialog owner;
    PdfPathButtonListener(PathSettingsDialog owner){
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent ev){
        String p = owner.getPDFPath(owner.directoryField.getText());
        if(p!=null){
            owner.directoryField.setText(p);
        }
    }
}
