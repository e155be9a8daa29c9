package com.miroria.app.plist.interfaces;

import java.io.File;

/** The card data in a folder of card files: the newest file is the card just read. */
class PlistParser extends FileCardRecords
{
    PlistParser(File folder)
    {
        super(newest(folder));
    }

    private static File newest(File folder)
    {
        File result = new File(folder, "");
        File[] files = folder.listFiles();
        long time = Long.MIN_VALUE;
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (files[i].isFile() && files[i].lastModified() > time)
            {
                time = files[i].lastModified();
                result = files[i];
            }
        }
        return result;
    }
}
