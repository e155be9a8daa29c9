/*
 * Lets the user pick a file for the property editor to import as XML. The chooser opens in a
 * directory taken from a system property and shows only files with one extension, labelled with a
 * resource string. Its three settings come from a string table built once in the static block
 * before any instance exists.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class FileChooserActionListener implements ActionListener {
	FileChooserActionListener(PropertyEditor propertyEditor, AResource resource) {
		super();
		this.propertyEditor = propertyEditor;
		this.resource = resource;

	}

	public void actionPerformed(ActionEvent e)
	{
		// Entry 0 names the system property that gives the starting directory.
		AFileChooser jfc = new AFileChooser(System.getProperty(strings[0]));
        jfc.setFileFilter(new ExtensionFileFilter(strings[2],resource.getString(strings[1])));
        // Only a return of 0 leads to an import; any other result leaves the editor untouched.
        if (jfc.showOpenDialog(propertyEditor) == 0)
        {
        	File selectedFile = jfc.getSelectedFile();
        	// The null check keeps importFromXml from receiving a missing selection.
        	if (selectedFile!=null) propertyEditor.importFromXml(selectedFile);
        }
	}
	final PropertyEditor propertyEditor;
	final AResource resource;
	private static final String[] strings;

	// decodes the obfuscated string table
	static
	{
		// Each loop pass XORs the current string's characters with a key picked by position modulo
		// 5, interns the result and stores it in the next slot; byte0 records which slot comes
		// next.
		String as[] = new String[3];
		int i = 0;
		byte byte0 = -1;
		String s1 = "";
		label0:
		do
		{
			byte byte1 = byte0;
			String s = s1;
			char ac[] = s.toCharArray();
			for (int j = 0; j < ac.length; j++)
			{
				int k = ac[j];
				int l;
				switch(j % 5)
				{
				default:
					l = 93;
					break;

				case 0: // '\0'
					l = 82;
					break;

				case 1: // '\001'
					l = 126;
					break;

				case 2: // '\002'
					l = 11;
					break;

				case 3: // '\003'
					l = 44;
					break;
				}
				ac[j] = (char) (k ^ l);
			}

			s1 = (new String(ac)).intern();
			switch(byte1)
			{
			default:
				as[i] = s1;
				i = 1;
				s1 = "";
				byte0 = 0;
				break;

			case 0: // '\0'
				as[i] = s1;
				i = 2;
				s1 = "";
				byte0 = 1;
				break;

			case 1: // '\001'
				as[i] = s1;
				// The array is published only after all three slots are filled.
				strings = as;
				break label0;
			}
		} while (true);
	}
}
