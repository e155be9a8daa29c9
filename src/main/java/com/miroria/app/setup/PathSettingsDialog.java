/*
 * Builds a dialog that edits a PDF path, an enabled flag, a directory path and two more flags. The
 * constructor loads all of them from AProperties, and onOK writes them back. Both buttons get
 * listeners that hold this dialog, and getPDFPath opens a chooser limited to directories. onOK
 * checks the directory field, then either saves and closes through the base class or shows an
 * error message. SetupDialog.initCount changes several of these branches.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.awt.Window;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Properties are read only in the constructor and written only in onOK, so the fields hold the
 * edited state in between.
 */
class PathSettingsDialog extends BasicDialog {
  protected ATextField pdfPathField = new ATextField( 30 );
  ACheckBox enabledCheckBox = new ACheckBox();
  ATextField directoryField = new ATextField( 60 );
  ACheckBox useDirectoryCheckBox = new ACheckBox();
  ACheckBox confirmCheckBox = new ACheckBox();

  /**
   * These initializers can read resourceKeys because the static array is set when the class loads,
   * before any instance exists. Unlike the two labels below, this text is the raw entry and is not
   * looked up in the resource bundle.
   */
  protected JLabel hintLabel = new JLabel( resourceKeys[10] );
  protected JLabel directoryLabel = new JLabel( SetupDialog.getResource().getString( resourceKeys[15] ) );
  protected JLabel pdfLabel = new JLabel( SetupDialog.getResource().getString( resourceKeys[7] ) );

  /** Property keys, resource keys and texts of this dialog. */
  private static final String resourceKeys[] = {"".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(),
                                               "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern()};

  /**
   * Opens a dialog for choosing the PDF directory.
   *
   * @param owner The parent window.
   */
  PathSettingsDialog( Window owner ) {
    // The title is the raw entry, not a bundle lookup, and getPDFPath and the error messages reuse
    // it through getTitle.
    super( owner, resourceKeys[8] );
    getMainPanel().add( pdfLabel, pdfPathField, 1, 1 );
    AButton button = new AButton( "" );
    button.setBorder( BorderFactory.createEmptyBorder() );
    getMainPanel().add( button, 1, 1 );
    getMainPanel().add( new JLabel( "" ), enabledCheckBox, 1, 1 );
    enabledCheckBox.setText( SetupDialog.getResource().getString( resourceKeys[9] ) );

    // The second key gives the default text shown when the property is not set.
    pdfPathField.setText( AProperties.get( resourceKeys[2], resourceKeys[11] ) );
    // Defaults differ: the enabled and confirm flags start selected when unset, and the directory
    // flag starts cleared.
    boolean enabled = AProperties.getBool( resourceKeys[6], true );
    enabledCheckBox.setSelected( enabled );

    getMainPanel().add( directoryLabel, directoryField, 2, 1 );
    directoryField.setText( AProperties.get( resourceKeys[5] ) );
    AButton okButton = new AButton( resourceKeys[14] );
    getMainPanel().add( okButton, 2, 1 );
    // The button beside the directory field gets its own listener, separate from the browse
    // button's listener added below.
    okButton.addActionListener( new PdfPathButtonListener( this ) );
    getMainPanel().add( new JLabel( "" ), useDirectoryCheckBox, 3, 1 );
    useDirectoryCheckBox.setText( SetupDialog.getResource().getString( resourceKeys[12] ) );
    boolean batchMode = AProperties.getBool( resourceKeys[0], false );
    useDirectoryCheckBox.setSelected( batchMode );
    getMainPanel().add( new JLabel( "" ), confirmCheckBox, 4, 1 );
    confirmCheckBox.setText( SetupDialog.getResource().getString( resourceKeys[13] ) );
    boolean prompt = AProperties.getBool( resourceKeys[3], true );
    confirmCheckBox.setSelected( prompt );
    button.addActionListener( new PdfBrowseListener( this ) );
    // pack runs last so the dialog is sized to hold every component added above.
    pack();
  }

  /**
   * Returns the path that was chosen in dialog.
   *
   * @param path The path to open in the dialog.
   * @return The path. <i>null</i> if no path was selected.
   */
  public String getPDFPath( String path ) {
    // When initCount is nonzero, the chooser always starts at path. Otherwise a null or empty path
    // starts at the directory named by a system property, and any other path starts at that path.
    boolean advance = SetupDialog.initCount != 0;
    AFileChooser fileChooser = new AFileChooser();
    fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
    if( !advance ) {
      if( path == null || path.length() == 0 ) {
        fileChooser.setSelectedFile( new File( System.getProperty( resourceKeys[16] ) ) );
      } else {
        advance = true;
      }
    }
    if( advance ) {
      fileChooser.setSelectedFile( new File( path ) );
    }
    fileChooser.setDialogTitle( getTitle() );
    // A cancelled or failed dialog gives null, so callers must handle a missing choice.
    return fileChooser.showSaveDialog( AGlobal.getFrame() ) != JFileChooser.APPROVE_OPTION ? null
                                       : fileChooser.getSelectedFile().getPath();
  }

  /** Called on OK. */
  public void onOK() {
    boolean state;
    // With initCount zero and a path that is not a directory, the outcome depends on the
    // checkboxes. If the directory box is checked, nothing is saved. If it is not, state and
    // acceptance both follow the enabled box. For example, a missing directory with the directory
    // box cleared and the enabled box checked is accepted, and batch mode is set to true.
    boolean advance = SetupDialog.initCount != 0;
    String path = directoryField.getText();
    state = new File( path ).isDirectory();
    // Without a valid directory the settings are only saved if the checkbox states allow it
    boolean accepted = true;
    if( !advance && !state ) {
      if( useDirectoryCheckBox.isSelected() ) {
        accepted = false;
      } else {
        state = enabledCheckBox.isSelected();
        accepted = state;
      }
    }
    if( accepted ) {
      // Every field is stored before save, so a single save call persists them all.
      AProperties.setBatchMode( state );
      AProperties.set( resourceKeys[5], path );
      AProperties.set( resourceKeys[2], pdfPathField.getText() );
      AProperties.setBool( resourceKeys[6], enabledCheckBox.isSelected() );
      AProperties.setBool( resourceKeys[0], useDirectoryCheckBox.isSelected() );
      AProperties.setBool( resourceKeys[3], confirmCheckBox.isSelected() );
      AProperties.save();
      super.onOK();
      // With initCount zero, an accepted input returns here, so only rejected input reaches the
      // messages.
      if( !advance ) {
        return;
      }
    }
    // Messages appear only when a main frame exists; otherwise a rejected input does nothing.
    if( AGlobal.getFrame() != null ) {
      // A path that is empty after trimming gets its own message. With initCount zero, the method
      // then returns without showing the general error below.
      if( path.trim().equalsIgnoreCase( "" ) ) { //$NON-NLS-1$
        JOptionPane.showMessageDialog( this, SetupDialog.getResource().getString( resourceKeys[4] ), getTitle(),
                                       JOptionPane.ERROR_MESSAGE );
        if( !advance ) {
          return;
        }
      }
      JOptionPane.showMessageDialog( this, SetupDialog.getResource().getString( resourceKeys[1] ), getTitle(),
                                     JOptionPane.ERROR_MESSAGE );
    }
  }

}
