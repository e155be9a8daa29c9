/*
 * Disposes the dialog given at construction when Escape is pressed in whatever component this
 * adapter listens to; every other key is ignored.
 */
package com.miroria.app.setup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

class EscapeKeyAdapter extends KeyAdapter{
    private final SqlImportPanel owner;
    private final JDialog graphDlg;
    EscapeKeyAdapter(SqlImportPanel owner, JDialog graphDlg){
        this.owner = owner;
        this.graphDlg = graphDlg;
    }
    @Override
    public void keyPressed(KeyEvent e) {
        if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
            graphDlg.dispose();
        }
    }
}
