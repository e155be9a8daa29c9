/*
 * Walks a tree of DicomObject items, reading coded names and numeric values and writing matching
 * values into the owner Parser's measurement. Each node wraps one DicomObject, and its children
 * are the items of its 1451 sequence. scan handles the node's own 1322 items first and then
 * recurses into each child, depth first. Shared state lives on the Parser: one kind of item sets
 * pendingName and side, and later items, including those in children, use them as lookup prefixes.
 * Visit order therefore decides which MappingEntry lists are found in the Parser's entries map.
 */
package com.miroria.api.mdata.dicom;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.utils.ErrorReport;

import java.util.ArrayList;
import java.util.Iterator;

class DicomNode {
    final Parser owner;
    DicomObject dicomObject;
    /**
     * Counted once in the constructor; getChild and the child loops depend on this count, so later
     * changes to the wrapped 1451 sequence are not seen.
     */
    int childCount;

    DicomNode(Parser owner, DicomObject dicomObject) {
        this.owner = owner;
        this.dicomObject = dicomObject;
        this.childCount = this.dicomObject.getSize(1451);
    }

    DicomNode getChild(int index) {
        // An index at or past childCount returns null instead of reading; each call builds a new
        // wrapper that shares the same Parser.
        return index >= this.childCount ? null : new DicomNode(this.owner, (DicomObject) this.dicomObject.get(1451, index));
    }

    int getChildCount() {
        return this.childCount;
    }

    /**
     * A return from inside the item loop ends the whole method, so this node's children are not
     * scanned. An exception is reported instead, and the children are still scanned.
     */
    public void scan() {
        try {
            int numSeq = this.dicomObject.getSize(1322);
            // once set, stays set for the remaining items of this node
            boolean onlyFillMissing = false;

            for (int s = 0; s < numSeq; ++s) {
                DicomObject seq = (DicomObject) this.dicomObject.get(1322, s);
                // A missing 93 or 91 value becomes null here; only valueMeaning drives lookups,
                // while valueCode appears only in log text.
                String valueCode = seq.getSize(93) > 0 ? seq.getS(93) : null;
                String valueMeaning = seq.getSize(91) > 0 ? seq.getS(91) : null;
                // A match hands the whole node to UserMeasurements and ends scan, skipping the
                // later items and children of this node.
                if (valueMeaning != null && valueMeaning.equals(STRINGS[8])) {
                    (new UserMeasurements(this.owner)).processItems(this.dicomObject);
                    return;
                }

                // Items are interpreted only when they carry a meaning and the node has a 1429
                // value; that string picks one of three branches.
                if (valueMeaning != null && this.dicomObject.getSize(1429) > 0) {
                    String name = this.dicomObject.getS(1429);
                    String fileName;
                    if (name.equals(STRINGS[7])) {
                        fileName = this.dicomObject.getS(1327);
                        if (this.owner.logStream != null) {
                            this.owner.logStream.println(STRINGS[5] + valueMeaning + STRINGS[10] + fileName);
                        }

                        // The file is parsed only if the meaning is one of the owner's names and
                        // the node actually has a 1327 value.
                        if (this.owner.names.contains(valueMeaning)) {
                            if (this.dicomObject.getSize(1327) > 0) {
                                this.owner.parseFetus(fileName);
                            }
                        }
                        // Moves to the next item without consulting entries.
                        continue;
                    }

                    if (name.equals(STRINGS[12])) {
                        // Lookup falls back in order: the bare meaning, then pendingName+meaning,
                        // then pendingName+side+meaning, then, further down, a child-derived side
                        // name+meaning. With pendingName P, side S and meaning M, the keys tried
                        // are M, PM and PSM. The second and third keys are tried only when
                        // pendingName is set.
                        ArrayList<?> entries = (ArrayList) this.owner.entries.get(valueMeaning);
                        if (entries == null && this.owner.pendingName != null) {
                            entries = (ArrayList) this.owner.entries.get(this.owner.pendingName + "" + valueMeaning);
                            if (entries == null && this.owner.side != null) {
                                entries = (ArrayList) this.owner.entries.get(this.owner.pendingName + "" + this.owner.side + "" + valueMeaning);
                            }
                        }

                        String seriesName = this.findSeriesName();
                        // A matching series name among the children turns on fill-only mode, where
                        // an entry is written only if the measurement's current value for its key
                        // is NaN.
                        if (seriesName != null && seriesName.equalsIgnoreCase(STRINGS[9])) {
                            onlyFillMissing = true;
                        }

                        String sideName;
                        if (entries == null) {
                            sideName = this.findSideName();
                            if (sideName != null) {
                                entries = (ArrayList) this.owner.entries.get(sideName + "" + valueMeaning);
                            }
                        }

                        // With no mapping found after all fallbacks, the item is logged and scan
                        // returns, skipping the remaining items and every child of this node.
                        if (entries == null) {
                            if (this.owner.logStream != null) {
                                this.owner.logStream.println(STRINGS[11] + valueCode + STRINGS[10] + valueMeaning + STRINGS[6]);
                            }

                            if (this.owner.verbose) {
                                System.out.println(STRINGS[11] + valueCode + STRINGS[10] + valueMeaning + STRINGS[6]);
                            }
                            return;
                        }

                        // The number comes from the node's 1440 object: its 1329 string, plus an
                        // optional unit taken from the 93 value of its 1321 item.
                        if (this.dicomObject.getSize(1440) > 0) {
                            DicomObject obj = (DicomObject) this.dicomObject.get(1440);
                            String valueS = obj.getSize(1329) > 0 ? obj.getS(1329) : null;
                            String unit = "";
                            if (obj.getSize(1321) > 0) {
                                DicomObject itemUnit = (DicomObject) obj.get(1321);
                                unit = itemUnit.getSize(93) > 0 ? itemUnit.getS(93) : "";
                            }

                            if (valueS != null) {
                                // Ensures setValue always receives a non-null unit string.
                                if (unit == null) {
                                    unit = "";
                                }

                                double value = 0.0;

                                // An unparsable value skips only this item, and the next item is
                                // still read; for example, "12.5" parses to 12.5.
                                try {
                                    value = Double.parseDouble(valueS);
                                } catch (NumberFormatException ex) {
                                    continue;
                                }

                                Iterator it = entries.iterator();

                                while (it.hasNext()) {
                                    MappingEntry entry = (MappingEntry) it.next();
                                    // Starts true so that every entry is written outside fill-only
                                    // mode; in fill-only mode, only entries whose current value is
                                    // NaN are written.
                                    boolean isNAN = true;
                                    if (onlyFillMissing) {
                                        isNAN = Double.isNaN(this.owner.measurement.getValue(entry.key));
                                    }

                                    if (isNAN || !onlyFillMissing) {
                                        String key = entry.key;
                                        // An entry with an altName writes under altName instead
                                        // when the side found on the node matches its sideName,
                                        // ignoring case; otherwise it keeps key.
                                        if (entry.altName != null) {
                                            this.dicomObject.dumpVRs(System.out);
                                            Measurement.Side side = this.owner.findSide(this.dicomObject);
                                            if (side != null && entry.sideName.equalsIgnoreCase(side.toString())) {
                                                key = entry.altName;
                                            }
                                        }

                                        // flag becomes 1 or 0 as the first argument, and
                                        // entry.index is passed through unchanged.
                                        this.owner.measurement.setValue(entry.flag ? 1 : 0, key, unit, value, entry.index);
                                    }
                                }

                                // Logged once per item after all entries are handled, even when
                                // fill-only mode wrote nothing.
                                if (this.owner.logStream != null) {
                                    this.owner.logStream.println(STRINGS[11] + valueCode + STRINGS[10] + valueMeaning + STRINGS[3] + value + " " + unit + "");
                                }

                                if (this.owner.verbose) {
                                    System.out.println(STRINGS[11] + valueCode + STRINGS[10] + valueMeaning + STRINGS[3] + value + " " + unit + "");
                                }
                            }
                        }
                    } else if (name.equals(STRINGS[4])) {
                        // Later items and the child nodes scanned afterwards see this as
                        // pendingName. side is replaced only when one is found, so an earlier side
                        // can carry over to a new pendingName.
                        this.owner.pendingName = valueMeaning;

                        Measurement.Side side = this.owner.findSide(this.dicomObject);
                        if (side != null) {
                            this.owner.side = side;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure is reported and ends this node's item loop, but the children below are
            // still scanned.
            ErrorReport.process(e);
        }

        for (int i = 0; i < this.getChildCount(); ++i) {
            this.getChild(i).scan();
        }

    }

    /**
     * Checks the children in order for a 1425 string starting with STRINGS[1] whose first 1322
     * item has code STRINGS[2]. For the first such child it returns the 93 code of its first 1328
     * item. It stops and returns null at the first child that lacks 1425.
     */
    private String findSeriesName() throws DicomException {
        for (int i = 0; i < this.getChildCount(); ++i) {
            DicomObject seq = (DicomObject) this.dicomObject.get(1451, i);
            String valueId = seq.getSize(1425) > 0 ? seq.getS(1425) : null;
            if (valueId == null) {
                break;
            }

            if (valueId.startsWith(STRINGS[1])) {
                String valueMeaning = ((DicomObject) seq.get(1322, 0)).getS(93);
                if (valueMeaning != null && valueMeaning.equals(STRINGS[2])) {
                    String str = ((DicomObject) seq.get(1328, 0)).getS(93);
                    return str;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same child walk as findSeriesName, but matches STRINGS[0] and returns the 91
     * meaning of the first 1328 item, which may be null. Children whose code is null or different
     * are passed over.
     */
    private String findSideName() throws DicomException {
        for (int i = 0; i < this.getChildCount(); ++i) {
            DicomObject seq = (DicomObject) this.dicomObject.get(1451, i);
            String valueId = seq.getSize(1425) > 0 ? seq.getS(1425) : null;
            if (valueId == null) {
                break;
            }

            if (valueId.startsWith(STRINGS[1])) {
                String valueMeaning = ((DicomObject) seq.get(1322, 0)).getS(93);
                if (valueMeaning != null) {
                    if (!valueMeaning.equals(STRINGS[0])) {
                        continue;
                    }

                    String name = ((DicomObject) seq.get(1328, 0)).getS(91);
                    String str = name;
                    if (name != null) {
                        Measurement.Side side = this.owner.findSide(seq);
                        if (side != null) {
                            // Name N with side S gives prefix NS, which scan then looks up as
                            // NS+meaning.
                            str = name + "" + side;
                        }
                    }

                    return str;
                }
            }
        }

        return null;
    }

    /**
     * Thirteen strings built once when the class loads; they are compared with item codes,
     * meanings and names, or used as log text.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode("")
        };
    }

    // XOR with a five-character repeating key
    private static String decode(String encoded) {
        // The key for each position cycles through 101, 31, 43, 54 and 126, so position 5 uses 101
        // again.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
