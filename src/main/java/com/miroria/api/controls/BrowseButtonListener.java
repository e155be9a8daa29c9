package com.miroria.api.controls;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Event listener for the button used to bring up a file selection dialog.
 */
class BrowseButtonListener implements ActionListener {
	
	/**
	 * Parent button associated with this event.
	 */
	final BrowseButton owner;
	
	/**
	 * Name of the property containing the default browse path.
	 */
	final String property;
	
	/**
	 * Valid file extensions.
	 */
	final String[] ext;
	
	/**
	 * Description of the file extensions.
	 */
	final String extType;
	
	/**
	 * Text field associated with this button.
	 */
	final JTextField file;
	
	/**
	 * Default file to preselect when the text field is empty.
	 */
	final File fname;
	
	/**
	 * Encoded strings used by this listener.
	 */
	private static final String[] STRINGS = { decode(""), decode("") };
	
	/**
	 * Creates a new listener for a <b>BrowseButton</b>.
	 *
	 * @param owner parent button associated with this listener
	 * @param property name of the property containing the default browse path
	 * @param ext valid file extensions
	 * @param extType description of the file extensions
	 * @param file text field to update
	 * @param fname default file to preselect
	 * @see BrowseButton
	 */

	BrowseButtonListener(BrowseButton owner, String property, String[] ext, String extType, JTextField file, File fname) {
		this.owner=owner;
		this.property = property;
		this.ext = ext;
		this.extType = extType;
		this.file = file;
		this.fname = fname;
		}
	
	/**
	 * Decodes one of the stored strings.
	 *
	 * @param s encoded string
	 * @return decoded string
	 */
	
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 29;
					break;
				}
			chars[idx] = (char) (chars[idx] ^ key);
			}
		return new String(chars).intern();
		}
	
	/**
	 * Displays a file selection dialog to the User. The filename chosen in this dialog replaces
	 * the text of the associated text field. With a single valid extension, appends it
	 * to the filename if the User does not provide an extension.
	 * 
	 * @param e calling event
	 */

	@Override
	public void actionPerformed(ActionEvent e) {
		AFileChooser fc=new AFileChooser(AProperties.get(STRINGS[0]+property,System.getProperty(STRINGS[1])));
		ExtensionFileFilter f=new ExtensionFileFilter(ext);
		f.setDescription(extType);
		fc.setFileFilter(f);
		String txt=file.getText().trim();
		if (txt.length()>0) {
			fc.setSelectedFile(new File(txt));
			} else if (fname!=null) {
				fc.setSelectedFile(fname);
				}
		int returnVal=fc.showOpenDialog(file);
		if (returnVal==JFileChooser.APPROVE_OPTION) {
			File fn=fc.getSelectedFile();
			AProperties.set(STRINGS[0]+property,fn.getParent());
		
			//Check extensions
			String nf=fn.getAbsolutePath();
			if (ext.length==1) {
				int pos=nf.lastIndexOf("");
				int otherPos=nf.lastIndexOf("");
				int from=0;
				if (pos>0) from=pos;
				if (otherPos>from) from=otherPos;
				pos=nf.indexOf('.',from);
				if (pos<0) {
					nf=nf+""+ext[0];
					}
				}
			this.file.setText(nf);
			}
		}
	}
