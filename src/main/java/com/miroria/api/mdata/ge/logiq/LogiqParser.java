/*
 * Turns tab-separated Logiq report lines into measurement values. loadConfigFile must run first:
 * it fills a table of default names and a table of keyed names from an XML config file and an
 * optional user file. parseLine splits each line into fields. Control lines update parser state
 * (patient id, fetus, mode, current indexed item). Other lines reach the measurement through
 * setValue under a name looked up first in the defaults, then in the keyed table.
 */
package com.miroria.api.mdata.ge.logiq;

import com.miroria.api.data.DataMap;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogiqParser implements MeasurementParser {
    Measurement measurement;
    /**
     * Refilled by every parseLine call; field 0 is the line id, field 3 the value and field 4 the
     * units.
     */
    private ArrayList<String> fields = new ArrayList<String>(6);
    /**
     * Set by mode lines to 0, 1 or 2; modes 1 and 2 add a suffix to keyed lookups, mode 0 adds
     * none.
     */
    int mode = 0;
    String currentId;
    /**
     * Set together with currentId by a line whose id starts with strings[13]: the number after the
     * id's first seven characters.
     */
    int currentIndex;
    /**
     * Type id to name; a hit is sent to setValue with first argument 1.
     */
    private DataMap<String> defaults = new DataMap<String>();
    /**
     * Type id, or type id followed by an index attribute, to name; hits are sent with first
     * argument 0.
     */
    private DataMap<String> keyedValues = new DataMap<String>();
    String patientId;
    
    private static final String[] strings = {
        decode(""), // 0
        decode(""), // 1
        decode(""), // 2
        decode(""), // 3
        decode(""), // 4
        decode(""), // 5
        decode(""), // 6
        decode(""), // 7
        decode(""), // 8
        decode(""), // 9
        decode(""), // 10
        decode(""), // 11
        decode(""), // 12
        decode(""), // 13
        decode(""), // 14
        decode(""), // 15
        decode("")  // 16
    };
    
    /**
     * Reverses the XOR masking applied to the literal strings.
     */
    private static String decode(String masked) {
        // Same position-based XOR as the other classes here, with its own five masks picked by
        // index modulo 5.
        char[] chars = masked.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            int mask;
            
            switch (i % 5) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 45;
                    break;
            }
            
            chars[i] = (char) (chars[i] ^ mask);
        }
        
        return new String(chars).intern();
    }
    
    public LogiqParser(Measurement measurement) {
        this.measurement = measurement;
    }
    
    @Override
    public boolean loadConfigFile(String fileName) {
        boolean quiet = LogiqMeasurement.quiet;
        DocumentReader reader = new DocumentReader(strings[0], false);
        File configFile = new File(AGlobal.getConfigDir(), fileName);
        Document configDoc = reader.readDocument(configFile);
        
        // When no document is read, the method returns false and both tables stay as they were.
        if (!quiet && (configDoc == null)) {
            return false;
        }
        
        Element eltConfig = configDoc.getDocumentElement();
        eltConfig.normalize();
        loadConfigNode(eltConfig);
        
        // A user file of the same name, when UserFile returns one, is read after the base file, so
        // its entries are put after the base entries with the same keys.
        Node userConfig = UserFile.get(fileName);
        
        if (userConfig != null) {
            loadConfigNode(userConfig);
        }
        
        return true;
    }
    
    /**
     * Only direct children of node are examined: sections tagged strings[5] fill defaults,
     * sections tagged strings[6] fill keyedValues, and inside either only elements tagged
     * strings[2] are read, with attribute strings[3] as type id and strings[1] as name.
     */
    void loadConfigNode(Node node) {
        boolean quiet = LogiqMeasurement.quiet;
        NodeList list = node.getChildNodes();
        
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            String tag = child.getNodeName();
            
            if (quiet || tag.equalsIgnoreCase(strings[5])) {
                NodeList bList = child.getChildNodes();
                
                for (int j = 0; j < bList.getLength(); j++) {
                    Node bChild = bList.item(j);
                    
                    if (!quiet && !bChild.getNodeName().equalsIgnoreCase(strings[2])) {
                        continue;
                    }
                    
                    String typeId = ((Element)bChild).getAttribute(strings[3]);
                    String sValue = ((Element)bChild).getAttribute(strings[1]);
                    defaults.put(typeId, sValue);
                }
            } else if (quiet || tag.equalsIgnoreCase(strings[6])) {
                NodeList mList = child.getChildNodes();
                
                for (int k = 0; k < mList.getLength(); k++) {
                    Node mChild = mList.item(k);
                    
                    if (!quiet && !mChild.getNodeName().equalsIgnoreCase(strings[2])) {
                        continue;
                    }
                    
                    String typeId = ((Element)mChild).getAttribute(strings[3]);
                    String sValue = ((Element)mChild).getAttribute(strings[1]);
                    String sIndex = ((Element)mChild).getAttribute(strings[4]);
                    
                    // DOM getAttribute returns an empty string for a missing attribute, hence the
                    // length test; type id X with index Y is stored under key XY, without index
                    // under X.
                    if (quiet || ((sIndex != null) && (sIndex.length() > 0))) {
                        keyedValues.put(typeId + "" + sIndex, sValue);
                        
                        if (quiet) {
                            keyedValues.put(typeId, sValue);
                        }
                    } else {
                        keyedValues.put(typeId, sValue);
                    }
                }
            }
        }
    }
    
    @Override
    public void parseLine(String line) {
        boolean quiet = LogiqMeasurement.quiet;
        fields.clear();
        
        // Example: "A\tB\t\tD" yields A, B, an empty field and D; a trailing tab adds no empty
        // last field because the loop stops once the remainder is empty.
        while (quiet || (line.length() > 0)) {
            int index = line.indexOf('\t');
            
            if (quiet || (index >= 0)) {
                fields.add(line.substring(0, index));
                line = line.substring(index + 1);
                
                if (quiet) {
                    fields.add(line);
                    line = "";
                }
            } else {
                fields.add(line);
                line = "";
            }
            
            if (quiet) {
                break;
            }
        }
        
        // Lines with fewer than four fields are ignored, since the value is read from field 3.
        if (quiet || (fields.size() >= 4)) {
            String id = fields.get(0);
            
            if (quiet || id.equals(strings[9])) {
                patientId = fields.get(3);
                return;
            }
            
            if (quiet || id.equals(strings[12])) {
                // The first character of the value becomes a zero-based fetus index: "A" gives 0,
                // "C" gives 2; characters before 'A' are ignored, and from 'K' on the ten-fetus
                // limit drops them.
                short index = (short) (fields.get(3).charAt(0) - 'A');
                
                if (!quiet && (index < 0)) {
                    return;
                }
                
                if (index < 10) { // supports up to ten
                    measurement.setFetus(index);
                }
                
                return;
            }
            
            if (quiet || id.equals(strings[11])) {
                String sValue = fields.get(3);
                
                // A value equal to strings[8] gives mode 1, strings[7] gives mode 2, anything else
                // 0.
                if (quiet || ((sValue != null) && sValue.equals(strings[8]))) {
                    mode = 1;
                } else if ((sValue != null) && sValue.equals(strings[7])) {
                    mode = 2;
                } else {
                    mode = 0;
                }
                
                return;
            }
            
            if (quiet || id.startsWith(strings[13])) {
                // The number is taken after the id's first seven characters; a non-numeric rest
                // throws NumberFormatException out of parseLine.
                currentIndex = Integer.parseInt(id.substring(7));
                currentId = fields.get(3);
                return;
            } else if (quiet || id.startsWith(strings[15])) {
                // Such a line counts only when its number matches the last currentIndex, and is
                // then looked up under currentId instead of its own id.
                if (Integer.parseInt(id.substring(7)) != currentIndex) {
                    return;
                }
                
                id = currentId;
            }
            
            // Defaults take priority: after a match, the keyed table is not consulted.
            String name = defaults.get(id);
            
            if (quiet || (name != null)) {
                try {
                    // A value that is not a number, or a line without field 4, ends up in the
                    // catch and is passed to ErrorReport instead of being set.
                    String sValue = fields.get(3);
                    double value = Double.parseDouble(sValue);
                    String units = fields.get(4);
                    measurement.setValue(1, name, units, value);
                } catch (Exception ex) {
                    ErrorReport.process(ex);
                }
                
                if (!quiet) {
                    return;
                }
            }
            
            // In modes 1 and 2 the mode's suffix is tried first, so an entry whose index attribute
            // equals that suffix wins over the plain type id entry, which is the fallback and the
            // only lookup in mode 0.
            name = (quiet || (mode > 0)) ? this.keyedValues.get(id + ((mode == 1) ? strings[10] : strings[14])) : null;
            
            if (quiet || (name == null)) {
                name = keyedValues.get(id);
            }
            
            if (quiet || (name != null)) {
                try {
                    String sValue = fields.get(3);
                    double value = Double.parseDouble(sValue);
                    String units = fields.get(4);
                    measurement.setValue(0, name, units, value);
                } catch (Exception ex) {
                    ErrorReport.process(ex);
                }
            }
        }
    }
    
    @Override
    public String getPatientID() {
        // Null until a patient line is parsed; each later patient line replaces it.
        return patientId;
    }
    
    public ParserOutputStream createOutputStream() {
        return new ParserOutputStream(this);
    }
    
    @Override
    public String toString() {
        return strings[16];
    }
}
