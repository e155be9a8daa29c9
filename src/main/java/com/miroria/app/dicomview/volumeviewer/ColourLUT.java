/*
 * Loads a 256-row colour table from a class resource and uses it to remap 256-entry byte arrays,
 * one colour channel at a time. The constructor fills table row by row, and each convert method
 * reads one of its three columns, so a table must be built before any conversion. Viewer.flag is
 * read once on entry to each method, and a non-zero value cuts the work short.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

// colour lookup table loaded from a resource: a header line followed by
// 256 rows of index, red, green and blue
public class ColourLUT {

    private static final String[] strings;

    /**
     * Row i holds the red, green and blue values for input index i; columns 0, 1 and 2 are read by
     * convertRed, convertGreen and convertBlue.
     */
    private int[][] table;

    public ColourLUT(String name) throws Exception {
        // The flag is read once, so every check below sees the same value; a non-zero value
        // returns after the first data line is read, leaving every row at zero.
        int flag = Viewer.flag;
        table = new int[256][3];

        final InputStream in = getClass().getResourceAsStream(strings[2] + name + strings[4]);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // skip the header line
        reader.readLine();
        String line;
        StringTokenizer st;
        for (int i = 0; i < 256; ++i) {
            line = reader.readLine();
            if (flag != 0) {
                return;
            }
            if (line == null) {
                // Fewer than 256 data rows after the header is an error, not a partly filled
                // table.
                throw new Exception(strings[3]);
            }
            st = new StringTokenizer(line);
            // skip the index column
            st.nextToken();
            table[i][0] = Integer.parseInt(st.nextToken());
            table[i][1] = Integer.parseInt(st.nextToken());
            table[i][2] = Integer.parseInt(st.nextToken());

            if (flag != 0) {
                break;
            }
        }
        reader.close();
    }

    /**
     * Only the first 256 entries of b are read, so a shorter array throws; the result is a new
     * 256-byte array, except when the flag is non-zero and b itself comes back.
     */
    public byte[] convertRed(byte[] b) {
        final int flag = Viewer.flag;
        final byte[] temp = new byte[256];
        for (int i = 0; i < temp.length; ++i) {
            if (flag != 0) {
                return b;
            }
            int j = b[i];
            if (flag == 0) {
                // Java bytes are signed, so a raw 0xFF reads as -1 and is shifted to 255 to index
                // the last row.
                if (j < 0) {
                    j += 256;
                }
                // The cast keeps the low eight bits, so a table value of 200 becomes byte -56,
                // which still reads as 200 unsigned.
                temp[i] = (byte) this.table[j][0];
            }
            if (flag != 0) {
                break;
            }
        }
        return temp;
    }

    public byte[] convertGreen(byte[] b) {
        int flag = Viewer.flag;
        byte[] temp = new byte[256];
        for (int i = 0; i < temp.length; ++i) {
            if (flag != 0) {
                return b;
            }
            int j = b[i];
            if (flag == 0) {
                if (j < 0) {
                    j += 256;
                }
                temp[i] = (byte) this.table[j][1];
            }
            if (flag != 0) {
                break;
            }
        }
        return temp;
    }

    public byte[] convertBlue(byte[] b) {
        int flag = Viewer.flag;
        byte[] temp = new byte[256];
        for (int i = 0; i < temp.length; ++i) {
            if (flag != 0) {
                return b;
            }
            int j = b[i];
            if (flag == 0) {
                if (j < 0) {
                    j += 256;
                }
                temp[i] = (byte) this.table[j][2];
            }
            if (flag != 0) {
                break;
            }
        }
        return temp;
    }

    public static void main(String[] argv) throws Exception {
        // Prints the message only if loading the named table did not throw.
        new ColourLUT(strings[1]);
        System.out.println(strings[0]);
    }

    // decode the XOR-obfuscated string constants
    static {
        // Each character is XORed with a mask that cycles through five values by its position
        // modulo 5, and the result is interned.
        String[] encoded = { "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 62;
                    break;
                default:
                    mask = 100;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            strings[n] = new String(chars).intern();
        }
    }
}
