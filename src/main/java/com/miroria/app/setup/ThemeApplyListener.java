/*
 * Stores the theme chosen in the combo in AProperties, installs it as the Metal theme and
 * reapplies the selected look and feel. It then refreshes the setup dialog's component tree and
 * repacks the dialog. Exceptions from applying or refreshing go to ErrorReport and do not stop the
 * repack.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaTheme;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Applies the theme that was selected in the combo.
 */
class ThemeApplyListener implements ActionListener {
  final SetupDialog setupDialog;
  /** The property key of the theme. */
  private static final String themeKey = "".intern();

  ThemeApplyListener( SetupDialog setupDialog ) {
    this.setupDialog = setupDialog;
  }

  public void actionPerformed( ActionEvent event ) {
    String currentTheme = (String)setupDialog.themeCombo.getSelectedItem();
    int i = SetupDialog.initCount;
    // With initCount nonzero, the property, theme and look and feel are left alone, and only the
    // refresh and repack run.
    if( i == 0 ) {
      // A null selection returns before the repack as well.
      if( currentTheme == null ) {
        return;
      }
      AProperties.set( themeKey, currentTheme );
      MetalLookAndFeel.setCurrentTheme( new MiroriaTheme( currentTheme ) );
    }
    try {
      if( i == 0 ) {
        // A newly set Metal theme only shows once a look and feel is installed again, so the
        // selected one is passed to applyLookAndFeel.
        setupDialog.applyLookAndFeel( (String)setupDialog.lookAndFeelCombo.getSelectedItem() );
      }
      SwingUtilities.updateComponentTreeUI( setupDialog );
    } catch( Exception exception ) {
      ErrorReport.process( exception );
    }
    setupDialog.pack();
  }
}
