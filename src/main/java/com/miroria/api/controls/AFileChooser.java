package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Provides a custom JFileChooser with the orientation set to match the locale.
 * 
 * Also enables the default filename to be set.
 * 
 */

public class AFileChooser extends JFileChooser
{

	private static String defaultSelectedFile = null;

	public AFileChooser()
	{
		super();
		Lang.setOrientation( this );
	}

	public AFileChooser(String currentDirectoryPath)
	{
		super( currentDirectoryPath );
		Lang.setOrientation( this );
	}

	public AFileChooser(File currentDirectory)
	{
		super( currentDirectory );
		Lang.setOrientation( this );
	}

	@Override
	public int showOpenDialog(Component parent) throws HeadlessException
	{
		if (!BasicFreeDialog.bypassFlag) {
			if (defaultSelectedFile == null)
				return super.showOpenDialog( parent );
			else
				this.setSelectedFile( new File( defaultSelectedFile ) );
		}
		return APPROVE_OPTION;
	}

	/**
	 * Stores the supplied filename; while it is set, showOpenDialog selects it
	 * without showing the dialog
	 * 
	 * @param aFilename
	 *            - Default filename
	 */

	public static void setDefaultSelectedFile(String aFilename)
	{
		defaultSelectedFile = aFilename;
	}
}
