package com.miroria.api.utils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * Extension based file filter.
 * Extension is all characters after the last dot to the end of filename, lowercase.
 */
public class ExtensionFileFilter extends FileFilter {
	private Hashtable<String, FileFilter> filters=null;
	private String description=null, fullDescription=null;
	private boolean extensionListInDescription=true;
	private static final String[] strings;

	// strings are stored XOR-encoded
	static {
		String[] encoded={"", ""};
		strings=new String[encoded.length];
		for (int n=0; n<encoded.length; n++) {
			char[] chars=encoded[n].toCharArray();
			int i=0;
			while (i<chars.length) {
				chars[i]=(char)(chars[i]^(i%5==0?69:i%5==1?104:i%5==2?41:i%5==3?122:85));
				i++;
			}
			strings[n]=new String(chars).intern();
		}
	}

	public ExtensionFileFilter() {this(new String[0], (String)null);}
	/** Create a file filter that accepts the given file type. */
	public ExtensionFileFilter(String extension) {this(extension, (String)null);}
	/** Create a file filter that accepts the given file type. */
	public ExtensionFileFilter(String extension, String description) {this(new String[] {extension}, description);}
	/** Create a file filter that accepts any of the given file types. */
	public ExtensionFileFilter(String[] filters) {this(filters, null);}
	/** Create a file filter that accepts any of the given file types. */
	public ExtensionFileFilter(String[] filters, String description) {
		this.filters=new Hashtable<String, FileFilter>(filters.length);
		for (int i=0; i<filters.length; i++) addExtension(filters[i]);
		setDescription(description);
	}
	
	@Override
	public boolean accept(File file) {
		if (file==null) return false;
		if (file.isDirectory()) return true;
		if (getExtension(file)==null || filters.get(getExtension(file))==null) return false;
		return true;
	}
	
	/** Return the extension portion of the file's name. */
	public String getExtension(File file) {
		if (file==null) return null;
		String filename=file.getName();
		int i=filename.lastIndexOf('.');
		if (i>0 && i<filename.length()-1) return filename.substring(i+1).toLowerCase();
		return null;
	}
	
	/** Add a file type to the list of acceptable file types. */
	public void addExtension(String extension) {
		if (filters==null) filters=new Hashtable<String, FileFilter>(5);
		filters.put(extension.toLowerCase(), this);
		fullDescription=null; // reset descriptions
	}
	
	/** Return the textual description of this file filter. */
	@Override
	public String getDescription() {
		if (fullDescription==null)
			if (description==null || isExtensionListInDescription()) {
				fullDescription=((description==null) ? "" : description)+strings[0];
				// build the description from the extension list
				Enumeration<String> extensions=filters.keys();
				if (extensions.hasMoreElements()) {
					fullDescription+="."+extensions.nextElement();
					while (extensions.hasMoreElements()) fullDescription+=strings[1]+extensions.nextElement();
				}
				fullDescription+=")";
			} else fullDescription=description;
		return fullDescription;
	}
	
	/** Set the textual description for this file filter. */
	public void setDescription(String description) {
		this.description=description;
		fullDescription=null; // reset the description
	}
	
	/** Should the list of allowed extensions be added to the <i>getDescription()</i>? */
	public void setExtensionListInDescription(boolean isAdded) {
		extensionListInDescription=isAdded;
		fullDescription=null;
	}
	
	/**
	 * Returns if the list of extensions should appear in the description text.
	 * @return true if list of extensions in the description text.
	 */
	public boolean isExtensionListInDescription() {return extensionListInDescription;}
}
