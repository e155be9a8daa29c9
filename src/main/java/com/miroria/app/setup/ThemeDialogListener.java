/*
 * Opens a ThemeDialog seeded with the current theme name, then rebuilds the setup dialog's theme
 * combo from AProperties.getThemes and restores the earlier selection. After that it reapplies the
 * selected look and feel, refreshes the component tree and repacks. Errors in the last two steps
 * go to ErrorReport.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.ThemeDialog;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/** Opens the theme dialog and reloads the list of themes. */
class ThemeDialogListener implements ActionListener {
  final SetupDialog setupDialog;

  ThemeDialogListener( SetupDialog setupDialog ) {
    this.setupDialog = setupDialog;
  }

  public void actionPerformed( ActionEvent event ) {
    boolean skip = SetupDialog.initCount != 0;
    String oldThemeName = (String)setupDialog.themeCombo.getSelectedItem();
    new ThemeDialog( oldThemeName ).setVisible( true );
    // Saved before removeAllItems clears the selection, so it can be restored once the list is
    // reloaded.
    Object selectedTheme = setupDialog.themeCombo.getSelectedItem();
    setupDialog.themeCombo.removeAllItems();
    Object themeArray[] = AProperties.getThemes();
    for( int i = 0, length = themeArray.length; i < length; i++ ) {
      Object theme = themeArray[i];
      setupDialog.themeCombo.addItem( theme );
      // With initCount nonzero, only the first theme is added before the method packs and returns,
      // leaving the selection unset and the look and feel unchanged.
      if( skip ) {
        setupDialog.pack();
        return;
      }
    }
    setupDialog.themeCombo.setSelectedItem( selectedTheme );
    // Pack still runs after a reported exception, so the dialog is resized either way.
    try {
      setupDialog.applyLookAndFeel( (String)setupDialog.lookAndFeelCombo.getSelectedItem() );
      SwingUtilities.updateComponentTreeUI( setupDialog );
    } catch( Exception exception ) {
      ErrorReport.process( exception );
    }
    setupDialog.pack();
  }
}
