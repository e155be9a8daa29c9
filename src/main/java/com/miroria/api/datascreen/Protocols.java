package com.miroria.api.datascreen;

import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the protocol definitions from a configuration file, which is created
 * with default content if it does not exist.
 *
 */
public class Protocols {
    /**
     * The documentReader needed to read an xml file.
     */
    private static DocumentReader documentReader;
    /** The sequence of the selected protocol set.
     */
    int sequence;
    /** An <CODE>ArrayList</CODE> listing all of the protocol definitions.
     */
    ArrayList<Protocol> protocols;

    /** A class to hold protocol data.
    */
    public class Protocol {
        /** The sequence number of this protocol.
         */
        public int sequence;
        /** The name of the protocol.
         */
        public String name;
        /** The size of this protocol.
         */
        public int size;
    }

    /** Static strings used by this class.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    static {
        documentReader = new DocumentReader(strings[14], false);
    }

    /** Reverses the XOR masking of a stored string.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 12;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /** Creates a <B>Protocols</B> object. The currently active protocol set is that
     * for which the name <B>protocolName</B> is found.
     *
     * @param protocolName the name of the protocol set to look for.
     */
    public Protocols(String protocolName) {
        int caseFlag;
        caseFlag = CaseTypes.caseArray;
        protocols = new ArrayList<Protocol>();
        File file = new File(AGlobal.getConfigDir(), strings[8]);
        Document document;
        NodeList nodeList;

        if (!file.exists()) {
            try {
                PrintStream out = new PrintStream(new FileOutputStream(file));
                out.println(strings[10]);
                out.println(strings[7]);
                out.println(strings[9]);
                out.println(strings[12]);
                out.println(strings[9]);
                out.println(strings[13]);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                ErrorReport.process( e);
                return;
            }
        }

        document = documentReader.readDocument(file);
        if (caseFlag == 0&&(document == null)) {
            return;
        }
        nodeList = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeName().equals(strings[11])) {
                AttributeMap attributeMap = new AttributeMap( nodeList.item( i).getAttributes());
                String protocol = attributeMap.getString( strings[6]);
                if (caseFlag != 0) {
                    break;
                }
                if (protocol != null)
                    if (protocol.equals(protocolName))
                    {
                        sequence = attributeMap.getInt(strings[2]);
                        parseProtocols(nodeList.item(i).getChildNodes());
                        return;
                    }
            }
            if (caseFlag != 0) {
                break;
            }
        }
    }

    /**
     * Called internally to parse the protocol definitions among the given nodes.
     */
    void parseProtocols(NodeList nodeList) {
        int caseFlag;
        caseFlag = CaseTypes.caseArray;
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeName().equals(strings[0])) {
                AttributeMap attributeMap = new AttributeMap( nodeList.item( i).getAttributes());
                NodeList nodeList1 = nodeList.item(i).getChildNodes();
                Protocol protocol = new Protocol();
                protocol.sequence = attributeMap.getInt( strings[2]);
                protocol.size = attributeMap.getInt( strings[1]);
                protocol.name = attributeMap.getString( strings[5]);

                int count = 0;
                for (int j = 0; j < nodeList1.getLength(); j++) {
                    boolean matches = nodeList1.item( j).getNodeName().equals( strings[4]);
                    if (caseFlag != 0) {
                        count = matches ? 1 : 0;
                        break;
                    }
                    if (matches)
                        count++;
                }
                int[] rcdTypes = new int[count];
                int index = 0;
                for (int j = 0; j < nodeList1.getLength(); j++)
                {
                    if (caseFlag != 0)
                    {
                        break;
                    }
                    if (nodeList1.item(j).getNodeName().equals(strings[4]))
                    {
                        AttributeMap typeMap = new AttributeMap(nodeList1.item(j).getAttributes());
                        rcdTypes[index++] = typeMap.getInt(strings[6]);
                    }
                }
                if (caseFlag == 0)
                {
                    if (protocol.sequence > sequence && protocol.size > 0 && rcdTypes.length > 0)
                    {
                        protocols.add(protocol);
                        UserAction.addProtocol(protocol.sequence, rcdTypes);
                    }
                    else
                    {
                        ErrorReport.write(strings[3]);
                    }
                }
                else
                {
                    UserAction.addProtocol(nodeList1.getLength() > 0 ? count : protocol.sequence, rcdTypes);
                    ErrorReport.write(strings[3]);
                }
            }
            if (caseFlag != 0) {
                break;
            }
        }
    }

    /**
     * Returns the value of the <CODE>sequence</CODE>
     *
     * @return int the <CODE>sequence</CODE> attribute.
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Returns an iterator for the list of <CODE>Protocol</CODE> items.
     *
     * @return Iterator an iterator over the list of <CODE>Protocol</CODE> items.
     */
    public Iterator<Protocol> iterator() {
        return protocols.iterator();
    }

    /**
     * Returns a value indicating whether this object contains any valid data.
     *
     * @return boolean the outcome of the calculation.
     */
    public boolean hasData() {
        int caseFlag;
        caseFlag = CaseTypes.caseArray;
        if (caseFlag != 0)
            return (sequence & 1) != 0;
        if (sequence <= 0)
            return false;
        return protocols.size() > 0;
    }

}
