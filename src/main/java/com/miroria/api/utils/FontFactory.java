package com.miroria.api.utils;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class FontFactory {
	private static String sampleText;
	private static final String[] strings;

	// strings are stored XOR-encoded
	static {
		String[] encoded={"", "", "", "", "", ""};
		strings=new String[encoded.length];
		for (int n=0; n<encoded.length; n++) {
			char[] chars=encoded[n].toCharArray();
			int i=0;
			while (i<chars.length) {
				chars[i]=(char)(chars[i]^(i%5==0?96:i%5==1?106:i%5==2?53:i%5==3?122:87));
				i++;
			}
			strings[n]=new String(chars).intern();
		}
		sampleText=Lang.getCurrentLocale().getDisplayName();
	}
	
	public static void setTextString(String arg) {sampleText=arg;}
	
	/** Return a font according to the settings in language directory */ 
	public static Font getFont(boolean onlyForLanguage, int size, int style) { 
		if (!onlyForLanguage) return MetalLookAndFeel.getControlTextFont().deriveFont(style, size);
		Font deflt=new Font(strings[3], style, size);
		if (deflt.canDisplayUpTo(sampleText)==-1) return deflt;      
		// else, use current language font :
		String path=System.getProperty(strings[1])+strings[0], fName=strings[4]+Lang.getCurrentLocale().getLanguage();
		File f=new File(path, fName);
		if (f.exists()) try {
			Properties prop=new Properties();
			prop.load(new FileInputStream(f));
			String val=prop.getProperty(strings[2]);
			int i=val.indexOf(',');
			if (i>0) val=val.substring(0, i);
			return new java.awt.Font(val, style, size);
		} catch (Exception e) {e.printStackTrace();}
		return deflt;
	}

	/**
	 * Get a font just by the font name and size, given by the caller.
	 * The font must have the capability to display the needed text [with 'sampleText'].
	 * The java.awt.Font.canDisplayUpTo(String sampleText) is used to test this.
	 * If the font cannot display all of the text, the metal default font will be used.
	 */
	public static Font getFont(String fontName, int size, int style) {
		Font theFont=new Font(fontName, style, size);
		if (theFont.canDisplayUpTo(sampleText)==-1) return theFont;
		return MetalLookAndFeel.getControlTextFont().deriveFont(style, size);
	}
	
	public static FontUIResource getFontUI(String fontNameUI, int size, int style) {
		FontUIResource theFontUI=new FontUIResource(fontNameUI, style, size);
		if (theFontUI.canDisplayUpTo(sampleText)==-1) return theFontUI;
		// else, use current language font :
		String path=System.getProperty(strings[1])+strings[0], fName=strings[4]+Lang.getCurrentLocale().getLanguage();
		File f=new File(path, fName);
		if (f.exists()) try {
			Properties prop=new Properties();
			prop.load(new FileInputStream(f));
			String val=prop.getProperty(strings[5]);
			int i=val.indexOf(',');
			if (i>0) val=val.substring(0, i);
			theFontUI=new javax.swing.plaf.FontUIResource(val, style, size);
		} catch (Exception e) {e.printStackTrace();}
		return theFontUI;
	}
}
