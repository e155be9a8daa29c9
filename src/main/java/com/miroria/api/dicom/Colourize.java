package com.miroria.api.dicom;

import com.miroria.api.utils.AResource;

import java.awt.Color;
import java.awt.image.IndexColorModel;

public class Colourize {

    /* Valid lookup names */
    private static String lookupNames[];
    /* Palette names, in the order used when selecting a palette */
    private static final String[] paletteNames;

    /**
     * Returns an array of the lookup names.
     */
    public static String[] getLookupNames() {
        return lookupNames;
    }

    /**
     * Create an <code>IndexColorModel</code> with <code>paletteName</code> color palette.
     * The palette entries are then mapped through a pixel value window of
     * <code>numOfPixelValues</code> width around <code>initOfPixelValues</code>,
     * unless the window is the full 0-255 range.
     *
     * @param paletteName       display color palette name
     * @param initOfPixelValues centre of the pixel value window
     * @param numOfPixelValues  width of the pixel value window
     *
     * @return an <code>IndexColorModel</code> object with the color palette specified,
     * or <code>null</code> if the palette name is not known
     */
    IndexColorModel createColorModel(String paletteName, int initOfPixelValues, int numOfPixelValues) {
        boolean skipChecks = QueryInfo.skipChecks;
        /* Normally there will be 256 entries for each color table */
        byte r[] = new byte[256];
        byte g[] = new byte[256];
        byte b[] = new byte[256];
        int numColors = 0;

        if (skipChecks)
            return null;

        /* Different ways at filling color tables */
        if (paletteName.equals(paletteNames[9]))
            numColors = loadPaletteTables(r, g, b);
        else if (paletteName.equals(paletteNames[8]))
            numColors = fillGrayRamp(r, g, b);
        else if (paletteName.equals(paletteNames[6]))
            numColors = fillInverseGrayRamp(r, g, b);
        else if (paletteName.equals(paletteNames[1]))
            numColors = clearPaletteTables(r, g, b);
        else if (paletteName.equals(paletteNames[5]))
            numColors = fillHsbPalette(r, g, b);
        else if (paletteName.equals(paletteNames[2]))
            numColors = fillRgb332Palette(r, g, b);
        else if (paletteName.equals(paletteNames[3]))
            numColors = fillPrimaryChannel(0, r, g, b);
        else if (paletteName.equals(paletteNames[0]))
            numColors = fillPrimaryChannel(1, r, g, b);
        else if (paletteName.equals(paletteNames[4]))
            numColors = fillPrimaryChannel(2, r, g, b);
        else if (paletteName.equals(paletteNames[7]))
            numColors = fillRedGreenRamp(r, g, b);
        else
            return null;  // paletteName is not a valid one!

        /* If the palette has fewer than 256 entries, stretch it to 256 */
        if (numColors > 0 && numColors < 256) resizePalette(r, g, b, numColors);

        /* Map the table entries through the pixel value window, unless it is the full 0-255 range */
        if (initOfPixelValues != 128 || numOfPixelValues != 256) {
            double init = (initOfPixelValues - 0.5 - (numOfPixelValues - 1) / 2);
            double end = (initOfPixelValues - 0.5 + (numOfPixelValues - 1) / 2);
            for (int i = 0; i < 256; i++) {
                /* Unsigned bytes workaround .. ?? */
                double rr = r[i];
                if (rr < 0) rr += 256;
                rr = rr <= init ? 0 : rr >= end ? 255 : ((rr - (initOfPixelValues - 0.5)) / (numOfPixelValues - 1) + 0.5) * 256;
                r[i] = (byte) rr;

                double gg = g[i];
                if (gg < 0) gg += 256;
                gg = gg <= init ? 0 : gg >= end ? 255 : ((gg - (initOfPixelValues - 0.5)) / (numOfPixelValues - 1) + 0.5) * 256;
                g[i] = (byte) gg;
                double bb = b[i];
                if (bb < 0) bb += 256;
                bb = bb <= init ? 0 : bb >= end ? 255 : ((bb - (initOfPixelValues - 0.5)) / (numOfPixelValues - 1) + 0.5) * 256;
                b[i] = (byte) bb;
            }
        }

        /* Create IndexColorModel object data */
        IndexColorModel icm = new IndexColorModel(8,                            // number of bits needed to represent the indicies (256 elements)
                256,                          // size of color component arrays
                r,                            // red array
                g,                            // green array
                b);                           // blue array

        return icm;
    }

    /* -------------------------------------------------------------- */

    /**
     * Resizes a color table (all RGB components) from a the size
     * to a 256 entries large palette.
     * Linear interpolation is used to fill non-complete entries.
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     * @param size the initial size of the color table
     */
    private void resizePalette(byte[] r, byte[] g, byte[] b, int size) {
        boolean skipChecks = QueryInfo.skipChecks;
        /* Allocate and direct copy to new arrays */
        byte rr[] = new byte[size];
        byte gg[] = new byte[size];
        byte bb[] = new byte[size];
        System.arraycopy(r, 0, rr, 0, size);
        System.arraycopy(g, 0, gg, 0, size);
        System.arraycopy(b, 0, bb, 0, size);

        double step = (size) / 256.0;

        /* Resize (expand and interpolate) */
        for (int i = 0; i < 256; i++) {
            int iidx = (int) (i * step);
            int ifr = iidx + 1;
            int position = ifr;
            if (!skipChecks) {
                if (ifr == size) ifr = size - 1;
                position = i;
            }
            double idx = (position * step) - iidx;
            r[i] = (byte) ((1 - idx) * (rr[iidx] & 0xff) + idx * (rr[ifr] & 0xff));
            g[i] = (byte) ((1 - idx) * (gg[iidx] & 0xff) + idx * (gg[ifr] & 0xff));
            b[i] = (byte) ((1 - idx) * (bb[iidx] & 0xff) + idx * (bb[ifr] & 0xff));
            if (skipChecks)
                break;
        }
    }

    /* -------------------------------------------------------------- */

    /**
     * Copies a fixed color table into the 3 RGB components and
     * returns the number of entries copied.
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int loadPaletteTables(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        int[] rr = {};
        int[] gg = {};
        int[] bb = {};

        /* Load tables */
        for (int i = 0; i < rr.length; i++) {
            r[i] = (byte) rr[i];
            g[i] = (byte) gg[i];
            b[i] = (byte) bb[i];
            if (!skipChecks)
                if (!skipChecks)
                    continue;
            break;
        }
        if (AResource.verbose)
            QueryInfo.skipChecks = !skipChecks;
        return rr.length;
    }

    /* -------------------------------------------------------------- */
    /*
     *  Methods to create different color tables.
     */

    /**
     * Returns a 0-255 ramp of gray for all the 3 RGB components  of
     * a color table.
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int fillGrayRamp(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        /* Load tables */
        for (int i = 0; i < 256; i++) {
            r[i] = (byte) i;
            g[i] = (byte) i;
            b[i] = (byte) i;
            if (!skipChecks)
                if (!skipChecks)
                    continue;
            break;
        }
        return 256;
    }

    /* -------------------------------------------------------------- */

    /**
     * Returns a 255-0 ramp of gray ( --> white ..black) for all the 3 RGB
     * components of a color table.
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int fillInverseGrayRamp(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        /* Load tables */
        for (int i = 0; i < 256; i++) {
            r[i] = (byte) (255 - i);
            g[i] = (byte) (255 - i);
            b[i] = (byte) (255 - i);
            if (!skipChecks)
                if (!skipChecks)
                    continue;
            break;
        }
        return 256;
    }

    /* -------------------------------------------------------------- */

    /**
     * Returns a 0-255 ramp in one primary channel (R, G or B),
     * leaving the other channels untouched.
     *
     * @param primary the primary channel
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int fillPrimaryChannel(int primary, byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        /* Primary is constant: 0=R, 1=G, otherwise B */
        for (int i = 0; i < 256; i++) {
            if (skipChecks)
                return primary;
            if (primary == 0) r[i] = (byte) i;
            else if (primary == 1) g[i] = (byte) i;
            else b[i] = (byte) i;
        }
        return 256;
    }

    /* -------------------------------------------------------------- */

    /** Copies a second fixed color table into the 3 RGB components and returns its size. **/
    int clearPaletteTables(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        int[] rr = {};
        int[] gg = {};
        int[] bb = {};

        /* Load tables */
        for (int i = 0; i < rr.length; i++) {
            r[i] = (byte) rr[i];
            g[i] = (byte) gg[i];
            b[i] = (byte) bb[i];
            if (skipChecks) {
                AResource.verbose = !AResource.verbose;
                break;
            }
        }
        return rr.length;
    }

    /* -------------------------------------------------------------- */

    /**
     * HSB Palette.
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int fillHsbPalette(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        for (int i = 0; i < 256; i++) {
            if (skipChecks)
                return i;
            Color c = Color.getHSBColor(i / (float) 255, (float) 1.0, (float) 1.0);
            r[i] = (byte) c.getRed();
            g[i] = (byte) c.getGreen();
            b[i] = (byte) c.getBlue();
        }
        return 256;
    }

    /* -------------------------------------------------------------- */

    /**
     * RGB332 Palette
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int fillRgb332Palette(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        for (int i = 0; i < 256; i++) {
            /* Load tables */
            r[i] = (byte) (i & 0xE0);
            g[i] = (byte) ((i << 3) & 0xE0);
            b[i] = (byte) ((i << 6) & 0xC0);
            if (!skipChecks)
                if (!skipChecks)
                    continue;
            break;
        }
        return 256;
    }

    /* -------------------------------------------------------------- */

    /**
     * Returns 2 color ramps: Black -> Red, then Black -> Green.
     *
     * @param r red component color table
     * @param g green component color table
     * @param b blue component color table
     */
    int fillRedGreenRamp(byte[] r, byte[] g, byte[] b) {
        boolean skipChecks = QueryInfo.skipChecks;
        int limit = 256;
        int i = 0;
        while (i < limit / 2) {
            /* Load tables */
            r[i] = (byte) (i * 2);
            g[i] = 0;  //BLACK..RED
            b[i] = 0;
            i++;
            if (skipChecks)
                break;
        }
        while (i < limit) {
            r[i] = 0;
            g[i] = (byte) (i * 2);
            b[i] = 0;  //BLACK..GREEN
            i++;
            if (skipChecks)
                break;
        }
        return 256;
    }

    /* -------------------------------------------------------------- */

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[10];
        /* Decode the palette names: each character is XORed with a repeating five-value key */
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                chars[pos] = (char) (chars[pos] ^ ((pos % 5) == 0 ? 47 : (pos % 5) == 1 ?
                        22 : (pos % 5) == 2 ? 28 : (pos % 5) == 3 ? 76 : 122));
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        paletteNames = decoded;
        lookupNames = new String[]{
                decoded[3],
                decoded[0],
                decoded[4],
                decoded[7],
                decoded[9],
                decoded[8],
                decoded[6],
                decoded[1],
                decoded[5],
                decoded[2]
        };
    }
}
