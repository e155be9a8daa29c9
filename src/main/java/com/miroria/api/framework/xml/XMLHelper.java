package com.miroria.api.framework.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Static helpers for DOM documents: reading them from streams and files, finding elements and
 * attributes, writing them as text and sending them over a socket.
 */
public final class XMLHelper {

    private XMLHelper() {
    }

    private static DocumentBuilder builder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new empty document. */
    public static Document getBlankDocument() {
        return builder().newDocument();
    }

    public static Document readXml(InputStream in) throws IOException {
        try {
            return builder().parse(in);
        } catch (SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static Document readXmlFile(String fileName) throws IOException {
        try {
            return builder().parse(new File(fileName));
        } catch (SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads a document that the other side sends up to the end of its stream.
     * @param encoding the character set of the text, or null or "" for the one the document names
     */
    public static Document readXMLFromStream(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        try {
            if (encoding == null || encoding.length() == 0) {
                return builder().parse(new java.io.ByteArrayInputStream(bytes.toByteArray()));
            }
            return builder().parse(new org.xml.sax.InputSource(new StringReader(bytes.toString(encoding))));
        } catch (SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Writes the document to the socket and ends the socket's output, so that the other side can answer. */
    public static void send(Socket socket, Document doc) throws IOException {
        OutputStream out = socket.getOutputStream();
        write(doc, out);
        out.flush();
        socket.shutdownOutput();
    }

    public static void write(Document doc, OutputStream out) throws IOException {
        try {
            transformer().transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static String toString(Document doc) {
        StringWriter writer = new StringWriter();
        try {
            transformer().transform(new DOMSource(doc), new StreamResult(writer));
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    private static Transformer transformer() throws TransformerException {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        return t;
    }

    /**
     * The first element of the name under the parent.
     * @param deep whether to look at all descendants, else only at the children
     */
    public static Element getElementByTagName(Element parent, String name, boolean deep) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (n.getNodeName().equals(name)) {
                return (Element) n;
            }
            if (deep) {
                Element e = getElementByTagName((Element) n, name, true);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    public static boolean hasAttribute(Node node, String name) {
        NamedNodeMap map = node.getAttributes();
        return map != null && map.getNamedItem(name) != null;
    }

    /** The value of the node's attribute, or null when it has none. */
    public static String getAttribute(Node node, String name) {
        NamedNodeMap map = node.getAttributes();
        Node a = map == null ? null : map.getNamedItem(name);
        return a == null ? null : a.getNodeValue();
    }

    /** The plain text of a marked-up (HTML) text. */
    public static String getFormattedText(String text) {
        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            kit.read(new StringReader(text), doc, 0);
            return doc.getText(0, doc.getLength()).trim();
        } catch (Exception e) {
            return text;
        }
    }
}
