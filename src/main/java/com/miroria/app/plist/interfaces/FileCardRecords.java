/*
 * Reads a card data file into text fields keyed by tag. The file is read lazily, verify checks its
 * first byte, parse fills the map and the getters read it. clean clears the map and drops the
 * bytes, so the next call reads the file again.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * A card data file as the reader program writes it: an application tag 0x60 with its length,
 * then one tag-length-value field after the other (a length of 0x81 is followed by a one-byte length).
 */
class FileCardRecords extends CardRecords
{
    final File file;
    private byte[] bytes;
    private final HashMap<Integer, String> fields = new HashMap<Integer, String>();

    FileCardRecords(File file)
    {
        this.file = file;
    }

    private byte[] bytes()
    {
        if (bytes == null)
        {
            try
            {
                bytes = Files.readAllBytes(file.toPath());
            }
            catch (Exception e)
            {
                ErrorReport.process(e);
                // A failed read leaves an empty array, so verify returns false.
                bytes = new byte[0];
            }
        }
        return bytes;
    }

    boolean verify()
    {
        byte[] b = bytes();
        // Accepts either the application header or data that starts directly with a field tag.
        return b.length > 2 && ((b[0] & 0xFF) == 0x60 || (b[0] & 0xF0) == 0x80);
    }

    boolean parse()
    {
        byte[] b = bytes();
        int pos = 0;
        // parse expects verify to have passed, because an empty array would fail on b[0].
        if ((b[0] & 0xFF) == 0x60)
        {
            // Skips the header tag and its length byte, plus one more byte in the 0x81 form. For
            // example, 60 81 20 starts the fields at position 3.
            pos = (b[1] & 0xFF) == 0x81 ? 3 : 2;
        }
        while (pos + 1 < b.length)
        {
            int tag = b[pos++] & 0xFF;
            int length = b[pos++] & 0xFF;
            if (length == 0x81 && pos < b.length)
            {
                length = b[pos++] & 0xFF;
            }
            if (tag == 0 || tag == 0xFF)
            {
                // A tag of 0 or 0xFF ends the fields.
                break;
            }
            if (pos + length > b.length)
            {
                return false;
            }
            try
            {
                // ISO-8859-1 maps each byte to one character. A repeated tag overwrites the
                // earlier value.
                fields.put(Integer.valueOf(tag), new String(b, pos, length, "ISO-8859-1").trim());
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                return false;
            }
            pos += length;
        }
        return true;
    }

    int getNEntries()
    {
        return fields.isEmpty() ? 0 : 1;
    }

    Object getObject(Integer tag)
    {
        return fields.get(tag);
    }

    void clean()
    {
        fields.clear();
        bytes = null;
    }
}
