/*
 * Imports DICOM files from a folder whenever an action fires. Each non-directory entry is read
 * into a DicomObject, and only files with a non-empty 148 value are parsed, given their accession
 * number, and deleted. Other files stay in place. A read or parse failure is reported, and the
 * loop moves on to the next file.
 */
package com.miroria.api.mdata.dicom;

import com.archimed.dicom.DicomObject;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

class FileImportListener implements ActionListener {
    final SRMeasurement owner;
    final File folder;

    FileImportListener(SRMeasurement owner, File folder) {
        this.owner = owner;
        this.folder = folder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // listFiles returns null when the folder can't be listed; both that case and an empty
        // folder make the action do nothing.
        File[] files = this.folder.listFiles();
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                if (!file.isDirectory()) {
                    DicomObject dobj = new DicomObject();

                    try {
                        FileInputStream fs = new FileInputStream(file);
                        dobj.read(fs);
                        fs.close();
                        String s = dobj.getS(148);
                        if (s != null && s.length() > 0) {
                            this.owner.parser.parse(dobj);
                            // The accession number from 77 is stored on the owner first; if
                            // present, it is written under STRINGS[0] with NaN as the numeric
                            // value.
                            this.owner.setAccessionNumber(dobj.getS(77));
                            if (this.owner.getAccessionNumber() != null) {
                                this.owner.setValue(-1, STRINGS[0], this.owner.getAccessionNumber(), Double.NaN);
                            }

                            // Deletion follows a successful parse, so a file that fails stays put
                            // and is read again on the next action; a failed delete is only
                            // logged.
                            if (!file.delete()) {
                                ErrorReport.write(STRINGS[1] + file);
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReport.process(ex);
                    }
                }
            }

        }
    }

    /**
     * Two strings built once when the class loads; STRINGS[1] prefixes the delete-failure message.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] { decode(""), decode("") };
    }

    // XOR with a five-character repeating key
    private static String decode(String encoded) {
        // The key for each position cycles through 71, 5, 21, 120 and 37, so index 6 uses 5.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
