/*
 * An outgoing package is built by wrapping objects in PayloadDetails, adding them to a
 * PayloadPackage and calling getPackage, which asks each payload for its bytes and writes them as
 * base64 text. A received document goes through unpack, which only decodes the base64 and keeps
 * the raw bytes; each object is rebuilt the first time getContent is called. Both directions pick
 * the driver from the payload's layer and keep the result, so a SerializationParameterSetter must
 * be set before the first conversion to have any effect. The encrypted layer reads the PayloadKey
 * setting afresh each time a driver is made.
 */
package com.miroria.api.framework.xml.comms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.framework.xml.serialize.AbstractObjectSerializerBase;
import com.miroria.api.framework.xml.serialize.CryptObjectDeserializer;
import com.miroria.api.framework.xml.serialize.CryptObjectSerializer;
import com.miroria.api.framework.xml.serialize.DefaultObjectDeserializer;
import com.miroria.api.framework.xml.serialize.DefaultObjectSerializer;
import com.miroria.api.framework.xml.serialize.GZipObjectDeserializer;
import com.miroria.api.framework.xml.serialize.GZipObjectSerializer;
import com.miroria.api.framework.xml.serialize.ObjectDeserializer;
import com.miroria.api.framework.xml.serialize.ObjectSerializer;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.crypt.AESDecrypter;
import com.miroria.api.utils.crypt.AESEncrypter;

/**
 * Packs objects into an XML document to send to another application, and unpacks them from
 * its answer. A package has a type and a list of payloads; each payload holds one object,
 * serialized plainly, compressed or encrypted (its layer), base64-encoded in its element.
 * The key of the encrypted layer is the hexadecimal setting PayloadKey.
 */
public final class PayloadManager {

    /**
     * unpack rejects any root not named PACKAGE and skips children not named PAYLOAD, so both ends
     * must use the same names.
     */
    private static final String PACKAGE = "payload-package";
    private static final String PAYLOAD = "payload";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String MODULE = "module";
    private static final String LAYER = "layer";
    private static final String KEY_SETTING = "PayloadKey";

    private PayloadManager() {
    }

    /** How the object of a payload is written. */
    public enum PayloadLayerType {
        /**
         * The constant's name is written as the layer attribute and read back with valueOf, so
         * renaming a constant stops older packages from being read.
         */
        PLAIN, COMPRESSION, ENCRYPTION
    }

    /** One object sent in a package, with the name and module it is sent under. */
    public static class PayloadDetails {
        private final String name;
        private final String module;
        private final PayloadLayerType layer;
        /**
         * The public constructor fills content and the package-private one fills data; the missing
         * side is made on the first getData or getContent and then kept.
         */
        private Object content;
        private byte[] data;
        /**
         * Applied to each driver just before it is used; setting it after the first conversion
         * changes nothing, because the converted result is kept.
         */
        private SerializationParameterSetter setter;

        public PayloadDetails(String name, String module, Object content, PayloadLayerType layer) {
            this.name = name;
            this.module = module;
            this.content = content;
            // A null layer becomes PLAIN, so getPackage can always call name() on it.
            this.layer = layer == null ? PayloadLayerType.PLAIN : layer;
        }

        PayloadDetails(String name, String module, byte[] data, PayloadLayerType layer) {
            // The (Object) cast selects the public constructor, so content starts null and
            // getContent knows to read from data.
            this(name, module, (Object) null, layer);
            this.data = data;
        }

        /** Sets the aliases and converters that the object is written and read with. */
        public void setSerializationParameterSetter(SerializationParameterSetter setter) {
            this.setter = setter;
        }

        public String getName() {
            return name;
        }

        public String getModule() {
            return module;
        }

        public PayloadLayerType getLayerType() {
            return layer;
        }

        /** The object of the payload, read from the received data the first time it is asked for. */
        public Object getContent() throws IOException {
            // If content is already set, or there is no data, content is returned as it stands,
            // which may be null.
            if (content == null && data != null) {
                ObjectDeserializer reader;
                switch (layer) {
                case COMPRESSION:
                    reader = new GZipObjectDeserializer();
                    break;
                case ENCRYPTION:
                    reader = encrypted(() -> new CryptObjectDeserializer(new AESDecrypter(key())));
                    break;
                default:
                    reader = new DefaultObjectDeserializer();
                }
                // The setter configures the driver before reading, so aliases and converters match
                // those the sender used.
                configure((AbstractObjectSerializerBase) reader);
                // The object replaces the null content, so later calls return it without reading
                // again.
                content = reader.read(new ByteArrayInputStream(data));
            }
            return content;
        }

        byte[] getData() throws IOException {
            if (data == null) {
                ObjectSerializer writer;
                switch (layer) {
                case COMPRESSION:
                    writer = new GZipObjectSerializer();
                    break;
                case ENCRYPTION:
                    // The cast picks the constructor overload whose second parameter is a String.
                    writer = encrypted(() -> new CryptObjectSerializer(new AESEncrypter(key()), (String) null));
                    break;
                default:
                    writer = new DefaultObjectSerializer();
                }
                configure((AbstractObjectSerializerBase) writer);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writer.write(content, out);
                data = out.toByteArray();
            }
            return data;
        }

        private void configure(AbstractObjectSerializerBase driver) {
            if (setter != null) {
                setter.setParameters(driver);
            }
        }
    }

    /** A typed list of payloads, as one document. */
    public static class PayloadPackage {
        private final String type;
        private final List<PayloadDetails> payloads = new ArrayList<PayloadDetails>();

        public PayloadPackage(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void addPayloadDetails(PayloadDetails details) {
            payloads.add(details);
        }

        /**
         * The live list is returned, so changes made through it change the package.
         */
        public List<PayloadDetails> getPayloadList() {
            return payloads;
        }

        /** The package as a document. */
        public Document getPackage() throws IOException {
            Document doc = XMLHelper.getBlankDocument();
            Element root = doc.createElement(PACKAGE);
            root.setAttribute(TYPE, type);
            // Payloads are written in list order; a payload that fails to serialize stops the
            // whole package with an IOException.
            for (PayloadDetails p : payloads) {
                Element e = doc.createElement(PAYLOAD);
                e.setAttribute(NAME, p.getName());
                e.setAttribute(MODULE, p.getModule());
                e.setAttribute(LAYER, p.getLayerType().name());
                // The basic encoder writes one unbroken line, which the MIME decoder in unpack
                // also accepts.
                e.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString(p.getData())));
                root.appendChild(e);
            }
            doc.appendChild(root);
            return doc;
        }
    }

    /** Reads the package of a received document; its payloads are read when asked for. */
    public static PayloadPackage unpack(Document doc) throws IOException {
        Element root = doc.getDocumentElement();
        if (root == null || !PACKAGE.equals(root.getNodeName())) {
            throw new IOException("not a payload package");
        }
        PayloadPackage pp = new PayloadPackage(root.getAttribute(TYPE));
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct children are looked at; whitespace text and elements with other names
            // are skipped.
            if (n.getNodeType() != Node.ELEMENT_NODE || !PAYLOAD.equals(n.getNodeName())) {
                continue;
            }
            Element e = (Element) n;
            PayloadLayerType layer;
            try {
                // valueOf needs the exact constant name, so "compression" or a missing attribute
                // fails, reported as an IOException that quotes the value.
                layer = PayloadLayerType.valueOf(e.getAttribute(LAYER));
            } catch (IllegalArgumentException x) {
                throw new IOException("unknown payload layer " + e.getAttribute(LAYER), x);
            }
            // trim drops the indentation an indenting writer puts around the text, and the MIME
            // decoder ignores line breaks inside it.
            byte[] data = Base64.getMimeDecoder().decode(e.getTextContent().trim());
            // Nothing is deserialized yet, so a wrong key or corrupt payload shows up only when
            // getContent is called.
            pp.addPayloadDetails(new PayloadDetails(e.getAttribute(NAME), e.getAttribute(MODULE), data, layer));
        }
        return pp;
    }

    /** The driver of the encrypted layer; a failure to make it is an IOException. */
    private static <T> T encrypted(Callable<T> driver) throws IOException {
        try {
            // An IOException passes through unchanged; any other failure in making the driver,
            // such as a NumberFormatException from key(), is wrapped in an IOException with its
            // message.
            return driver.call();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static byte[] key() throws IOException {
        String hex = AProperties.get(KEY_SETTING);
        // Each byte takes two hex digits, so an odd length is rejected along with a missing or
        // empty setting.
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            throw new IOException("no payload key is set");
        }
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            // For example, "0AFF" gives two bytes: "0A" parses to 10, and "FF" parses to 255,
            // which the cast stores as -1.
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }
}
