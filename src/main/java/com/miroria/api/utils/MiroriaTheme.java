/*
 * Supplies Metal look-and-feel colors and fonts that start as DefaultMetalTheme values and are
 * then overridden from AProperties entries keyed by the theme name. The constructor runs
 * loadDefaults, prepares the shared resource bundle and the FontFactory text, then runs
 * loadProperties, so any entry missing from the properties keeps its Metal default. Setters and
 * adjustFonts change the fields that the overridden getters return. saveProperties writes all
 * twelve values back under the same keys. Menu and window-title fonts both come from the control
 * font, so changing it changes all three.
 */
package com.miroria.api.utils;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.resource.Resource;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme whose colors and fonts are loaded from and saved to AProperties.
 */
public class MiroriaTheme extends DefaultMetalTheme {
private ColorUIResource primary1, primary2, primary3, secondary1,
		secondary2, secondary3, black, white;
private FontUIResource controlFont, systemFont, userFont, subFont;
int baseFontSize = 12;
/**
 * Set only by the color and font setters; loading, adjustFonts and saving leave it unchanged, so
 * isChanged reports only setter edits made since construction.
 */
private boolean modified = false;

/**
 * Static and shared by all instances; a constructor reloads it only when
 * Lang.resourceRequiresLoading says the cached bundle needs it, and stores the result back for
 * later themes.
 */
protected static ResourceBundle resourceBundle ;

@Override
public String getName() {
	return _strings[0];
}


public MiroriaTheme(String name) {
    this.loadDefaults();
    ResourceBundle theResourceBundle = resourceBundle ;
		if (Lang.resourceRequiresLoading(theResourceBundle)) {
			resourceBundle = theResourceBundle = ResourceBundle.getBundle(Resource.class.getName());
		}
		// ResourceBundle.getString throws MissingResourceException if the bundle lacks the
		// _strings[14] key, which aborts construction before any properties are read.
		FontFactory.setTextString(theResourceBundle.getString(_strings[14])) ;
    loadProperties(name);
}

public boolean isChanged() {
    return modified;
}

/**
 * Must run before loadProperties: it fills every field, so a field without a stored property still
 * holds a usable Metal value.
 */
private void loadDefaults() {
    primary1 = super.getPrimary1();
    primary2 = super.getPrimary2();
    primary3 = super.getPrimary3();
    secondary1 = super.getSecondary1();
    secondary2 = super.getSecondary2();
    secondary3 = super.getSecondary3();
    black = super.getBlack();
    white = super.getWhite();
    controlFont = super.getControlTextFont();
    systemFont = super.getSystemTextFont();
    userFont = super.getUserTextFont();
    subFont = super.getSubTextFont();
}

private void loadProperties(String name) {
    String value ;
    // Every key is _strings[2] plus the theme name plus a per-field suffix. The suffix indices
    // here must match those in saveProperties, or saved values will not be read back into the same
    // field.
    String _key = _strings[2] + name + "" ;
    value = AProperties.get(_key + _strings[11]);
    if (value != null) primary1 = parseColor(value.toString());
    value = AProperties.get(_key + _strings[5]);
    if (value != null) primary2 = parseColor(value.toString());
    value = AProperties.get(_key + _strings[12]);
    if (value != null) primary3 = parseColor(value.toString());
    value = AProperties.get(_key + _strings[6]);
    if (value != null) secondary1 = parseColor(value.toString());
    value = AProperties.get(_key + _strings[13]);
    if (value != null) secondary2 = parseColor(value.toString());
    value = AProperties.get(_key + _strings[7]);
    if (value != null) secondary3 = parseColor(value.toString());
    value = AProperties.get(_key + _strings[1]);
    if (value != null) black = parseColor(value.toString());
    value = AProperties.get(_key + _strings[9]);
    if (value != null) white = parseColor(value.toString());
    value = AProperties.get(_key + _strings[10]);
    if (value != null) controlFont = parseFont(value.toString());
    value = AProperties.get(_key + _strings[4]);
    if (value != null) subFont = parseFont(value.toString());
    value = AProperties.get(_key + _strings[8]);
    if (value != null) userFont = parseFont(value.toString());
    value = AProperties.get(_key + _strings[3]);
    if (value != null) systemFont = parseFont(value.toString());
}

public void saveProperties(String name) {
    String _key = _strings[2] + name + "" ;
    // Batch mode is switched on before the twelve writes, and save is called once after them.
    AProperties.setBatchMode(true);
    AProperties.set(_key + _strings[11], colorToString(primary1));
    AProperties.set(_key + _strings[5], colorToString(primary2));
    AProperties.set(_key + _strings[12], colorToString(primary3));
    AProperties.set(_key + _strings[6], colorToString(secondary1));
    AProperties.set(_key + _strings[13], colorToString(secondary2));
    AProperties.set(_key + _strings[7], colorToString(secondary3));
    AProperties.set(_key + _strings[9], colorToString(white));
    AProperties.set(_key + _strings[1], colorToString(black));
    AProperties.set(_key + _strings[10], fontToString(controlFont));
    AProperties.set(_key + _strings[4], fontToString(subFont));
    AProperties.set(_key + _strings[8], fontToString(userFont));
    AProperties.set(_key + _strings[3], fontToString(systemFont));
    AProperties.save();
}

public void adjustFonts(int step) {
    // A zero step returns early, so the fonts are not replaced by equal copies.
    if (step == 0) {
        return;
    }
    // deriveFont with a float sets the point size, so a 12-point font with step 2 becomes 14, and
    // with step -3 it becomes 9. The modified flag is not set here.
    controlFont = new FontUIResource(controlFont.deriveFont(controlFont
            .getSize2D()
            + step));
    subFont = new FontUIResource(subFont.deriveFont(subFont.getSize2D()
            + step));
    userFont = new FontUIResource(userFont.deriveFont(userFont.getSize2D()
            + step));
    systemFont = new FontUIResource(systemFont.deriveFont(systemFont
            .getSize2D()
            + step));
}

private ColorUIResource parseColor(String value) {
    // Components start at zero, so if parsing stops partway the color keeps what was read: a
    // failure after the red value gives that red with green and blue at zero.
    int r = 0, g = 0, b = 0;
    try {
        StringTokenizer tIn = new StringTokenizer(value, "");
        String s = tIn.nextToken();
        r = Integer.parseInt(s);
        s = tIn.nextToken();
        g = Integer.parseInt(s);
        s = tIn.nextToken();
        b = Integer.parseInt(s);
    }
    catch (Exception e) {
        System.err.println(e);
        System.err.println(_strings[15] + value);
    }

    // ColorUIResource rejects components outside 0 to 255 with IllegalArgumentException, which the
    // catch above does not cover.
    return new ColorUIResource(r, g, b);
}

private FontUIResource parseFont(String value) {
    return parseFontWithSize(value, 0);
}

private FontUIResource parseFontWithSize(String value, int sizeAdjust) {
    String name = _strings[16];
    int style = Font.PLAIN;
    // These fallbacks survive any token that fails to parse, so a value whose name is read but
    // whose style is not yields a plain font of that name at 12 plus the adjustment.
    int size = 12 + sizeAdjust;
    try {
        StringTokenizer tIn = new StringTokenizer(value, "");
        name = tIn.nextToken();
        String s = tIn.nextToken();
        style = Integer.parseInt(s);
        s = tIn.nextToken();
        size = Integer.parseInt(s);
    }
    catch (Exception e) {
        System.err.println(e);
        System.err.println(_strings[17] + value);
    }
    return FontFactory.getFontUI(name, size, style);
}

/**
 * Writes red, green and blue as decimal numbers separated by commas, for example 0,128,255.
 */
private String colorToString(ColorUIResource color) {
    StringBuffer buf = new StringBuffer();
    buf.append(color.getRed());
    buf.append(',');
    buf.append(color.getGreen());
    buf.append(',');
    buf.append(color.getBlue());
    return new String(buf);
}

/**
 * Writes the name, the numeric style and the integer point size separated by commas, so a bold
 * 14-point font ends in 1,14.
 */
private String fontToString(FontUIResource font) {
    StringBuffer buf = new StringBuffer();
    buf.append(font.getName());
    buf.append(',');
    buf.append(font.getStyle());
    buf.append(',');
    buf.append(font.getSize());
    return new String(buf);
}

public void setPrimary1(Color color) {
    // The check is by reference, so passing an equal but distinct Color still marks the theme
    // modified and stores a new wrapper.
    if (color == primary1) {
        return;
    }
    modified = true;
    primary1 = new ColorUIResource(color);
}

public void setPrimary2(Color color) {
    if (color == primary2) {
        return;
    }
    modified = true;
    primary2 = new ColorUIResource(color);
}

public void setPrimary3(Color color) {
    if (color == primary3) {
        return;
    }
    modified = true;
    primary3 = new ColorUIResource(color);
}

public void setSecondary1(Color color) {
    if (color == secondary1) {
        return;
    }
    modified = true;
    secondary1 = new ColorUIResource(color);
}

public void setSecondary2(Color color) {
    if (color == secondary2) {
        return;
    }
    modified = true;
    secondary2 = new ColorUIResource(color);
}

public void setSecondary3(Color color) {
    if (color == secondary3) {
        return;
    }
    modified = true;
    secondary3 = new ColorUIResource(color);
}

public void setBlack(Color color) {
    if (color == black) {
        return;
    }
    modified = true;
    black = new ColorUIResource(color);
}

public void setWhite(Color color) {
    if (color == white) {
        return;
    }
    modified = true;
    white = new ColorUIResource(color);
}

/**
 * Also changes menu and window-title text, since those getters return the control font.
 */
public void setControlFont(Font font) {
    if (controlFont == font) {
        return;
    }
    modified = true;
    controlFont = new FontUIResource(font);
}

public void setUserFont(Font font) {
    if (userFont == font) {
        return;
    }
    modified = true;
    userFont = new FontUIResource(font);
}

public void setSystemFont(Font font) {
    if (systemFont == font) {
        return;
    }
    modified = true;
    systemFont = new FontUIResource(font);
}

public void setSmallFont(Font font) {
    if (subFont == font) {
        return;
    }
    modified = true;
    subFont = new FontUIResource(font);
}

@Override
public ColorUIResource getPrimary1() {
    return primary1;
}

@Override
public ColorUIResource getPrimary2() {
    return primary2;
}

@Override
public ColorUIResource getPrimary3() {
    return primary3;
}

@Override
public ColorUIResource getSecondary1() {
    return secondary1;
}

@Override
public ColorUIResource getSecondary2() {
    return secondary2;
}

@Override
public ColorUIResource getSecondary3() {
    return secondary3;
}

@Override
public ColorUIResource getBlack() {
    return black;
}

@Override
public ColorUIResource getWhite() {
    return white;
}

@Override
public FontUIResource getControlTextFont() {
    return controlFont;
}

@Override
public FontUIResource getSystemTextFont() {
    return systemFont;
}

@Override
public FontUIResource getUserTextFont() {
    return userFont;
}

/**
 * Menu text shares the control font, so it has no separate property or setter.
 */
@Override
public FontUIResource getMenuTextFont() {
    return controlFont;
}

@Override
public FontUIResource getWindowTitleFont() {
    return controlFont;
}

@Override
public FontUIResource getSubTextFont() {
    return subFont;
}

/**
 * Indices as used here: 0 is the theme name and 2 the key prefix. The colors are 11, 5 and 12 for
 * primary1 to primary3, 6, 13 and 7 for secondary1 to secondary3, 1 for black and 9 for white. The
 * fonts are 10 control, 4 sub, 8 user and 3 system. 14 is the bundle key, 15 and 17 are the
 * parse-error labels, and 16 is the fallback font name.
 */
private static final String[] _strings ;
static {
	// each literal is XOR-decoded with a rolling five-value key
	final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	final char[] key = { 126, 5, 4, 80, 51 };
	final String[] decoded = new String[encoded.length];
	for (int ax = 0; ax < encoded.length; ax++) {
		final char[] c = encoded[ax].toCharArray();
		for (int ca = 0; ca < c.length; ca++) {
			c[ca] ^= key[ca % 5];
		}
		decoded[ax] = new String(c).intern();
	}
	_strings = decoded;
}

}
