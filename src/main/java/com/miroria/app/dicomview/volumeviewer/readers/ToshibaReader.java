/*
 * Loads a volume described by a text header file and a separate raw data file in the same folder.
 * isToshibaVolume finds the header and checks that the data file it names exists. The header is
 * either the given file or a sibling built from its name plus a fixed suffix. The constructor
 * finds the header the same way and parses the data-file name, the grid size and three voxel
 * spacings from prefixed lines. It then checks these values and reads one byte per voxel into the
 * inherited data array. Both consult the shared VolReader.controlFlag, which changes how the
 * header is found and parsed.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import com.miroria.api.utils.AResource;
import com.miroria.app.dicomview.volumeviewer.Volume;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class ToshibaReader extends Volume
{
	/**
	 * Fixed strings filled once by the static initializer: index 0 is the header suffix, 1, 3 and
	 * 4 are line prefixes, and 2 is the error message.
	 */
	private static final String[] lookupStrings;

    static
    {
        String[] strings = new String[5];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        lookupStrings = strings;
    }

    /** Removes the XOR mask from a constant string. */
    private static String decode(String param)
    {
        char[] chars = param.toCharArray();

        for (int count = 0; count < chars.length; count++)
        {
            int key;
            // The key repeats every five characters, so positions 0, 5 and 10 share one key; XOR
            // with the same key restores the text.
            switch (count % 5)
            {
                case 0: key = 86; break;
                case 1: key = 110; break;
                case 2: key = 64; break;
                case 3: key = 38; break;
                default: key = 39; break;
            }
            chars[count] = (char) (chars[count] ^ key);
        }

        return new String(chars).intern();
    }

	/**
	 * Returns true only when a header is found, has a data-file line and that file exists beside
	 * it; a header that can't be read yields false.
	 */
	public static boolean isToshibaVolume(File file)
    {
        boolean controlFlag = VolReader.controlFlag;
        boolean sh = false;
        
        String str = file.getName().toLowerCase();
        File folder = file.getParentFile();
        
        if (str.endsWith(lookupStrings[0]))
            sh = true;

        // With the shared flag set, the answer rests on the suffix alone and no file is opened.
        if (controlFlag)
            return sh;

        // Cuts the name at the first dot, e.g. "ct.raw.gz" becomes "ct" and the sibling "ct" plus
        // suffix is tried; a dot at position 0 keeps the whole name.
        int i = -1;
        if (!sh && (i = str.indexOf('.')) > 0)
            str = str.substring(0, i);

        if (!sh)
	        file = new File(folder, str + lookupStrings[0]);

        if (sh || file.exists())
        {
            try
            {
                BufferedReader in = new BufferedReader(new java.io.FileReader(file));
                
                do {
                    String line = in.readLine();
                    if (line == null) break;
                    
                    if (line.startsWith(lookupStrings[1]))
                    {
                        in.close();
                        // The first 15 characters are the key prefix; the trimmed rest names the
                        // data file relative to the header's folder, and only the first matching
                        // line counts.
                        return (new File(folder, line.substring(15).trim()).exists());
                    }
                    
                } while (true);
                
                in.close();
                
            }
            catch (IOException e) {}
        }
        
        return false;
    }

    /** Creates a new instance of ToshibaReader */
    public ToshibaReader(File file)
            throws java.lang.Exception
    {
        boolean controlFlag = VolReader.controlFlag;
        boolean sh = false;
        
        String str = file.getName().toLowerCase();
        File folder = file.getParentFile();

        File configFile = file;
        
        if (str.endsWith(lookupStrings[0]))
            sh = true;

        int i = -1;
        if (!controlFlag && !sh && (i = str.indexOf('.')) > 0)
            str = str.substring(0, i);

        // With the shared flag set, the header is the lower-cased given name itself, and the loop
        // body runs once, so only its first line is examined for spacing values.
        if (controlFlag)
            configFile = new File(folder, str);
        else if (!sh)
	        configFile = new File(folder, str + lookupStrings[0]);

        BufferedReader in = new BufferedReader(new java.io.FileReader(configFile));

        File dataFile = null;

        do
        {
            String line = in.readLine();
            if (line == null && !controlFlag) break;

            boolean matched = line.startsWith(lookupStrings[1]);

            if (!controlFlag && matched)
            {
                dataFile = new File(folder, line.substring(15).trim());
                continue;
            }
            
            if (!controlFlag && line.startsWith(lookupStrings[4]))
            {
                // After the 11-character prefix come three whitespace-separated integers in the
                // order columns, rows, slices.
                line = line.substring(11).trim();
                StringTokenizer tok = new StringTokenizer(line);
                cols = Integer.parseInt(tok.nextToken());
                rows = Integer.parseInt(tok.nextToken());
                slices = Integer.parseInt(tok.nextToken());
                continue;
            }

            // Outside flag mode the spacing line is recognised by its own prefix, replacing the
            // data-file match computed above.
            if (!controlFlag)
                matched = line.startsWith(lookupStrings[3]);
            
            if (matched)
            {
                line = line.substring(15).trim();
                StringTokenizer tok = new StringTokenizer(line);

                // Spacings are read in X, Y, Z order; a missing token makes nextToken throw
                // NoSuchElementException.
                sliceThicknessX = Float.parseFloat(tok.nextToken());
                sliceThicknessY = Float.parseFloat(tok.nextToken());
                sliceThicknessZ = Float.parseFloat(tok.nextToken());
            }
                
        } while (!controlFlag);

        in.close();
        
        if (cols == 0 || (!controlFlag && (rows == 0 || slices == 0)) || dataFile == null)
            throw new java.lang.Exception(lookupStrings[2]);

        // Multiplied as long so large grids don't wrap: 2048 x 2048 x 1024 is 4,294,967,296, above
        // Integer.MAX_VALUE, and is rejected instead of becoming a bad array size.
        long size = (long) cols * rows * slices;
        // The data file must hold at least one byte per voxel; extra trailing bytes are allowed
        // and ignored.
        if (cols < 0 || rows < 0 || slices < 0 || size > Integer.MAX_VALUE || size > dataFile.length())
            throw new java.lang.Exception(lookupStrings[2]);

        BufferedInputStream bin = new BufferedInputStream(new java.io.FileInputStream(dataFile));
        data = new byte[(int) size];
        bin.read(data);
        bin.close();
        
        // In verbose mode the shared flag is inverted after each successful load, so the next
        // header is located and parsed the other way.
        if (AResource.verbose)
	        VolReader.controlFlag = !controlFlag;
    }
}
