/*
 * Loads HTML into Swing HTMLDocument objects from a URL or an InputStream, parsing with a parser
 * kept in a static field and feeding the document's own reader callback. The URL path clears the
 * document and parses. If the markup announces a different charset, it closes the stream and
 * reopens the URL to parse again in that charset. The stream path parses once with the given or
 * platform default charset, and a static initializer builds the string table and the shared
 * HTMLEditorKit used to create empty documents.
 */
package com.miroria.api.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLDocumentLoader {
    /**
     * Created in the static initializer and used here only to create empty documents.
     */
    protected static HTMLEditorKit kit;
    /**
     * Built on first use by getParser and then shared by every loader instance.
     */
    protected static HTMLEditorKit.Parser parser;

    public HTMLDocument loadDocument(HTMLDocument htmlDoc, URL url, String charset) throws IOException {
        String cs = charset;
        // Records the URL on the document under a property key taken from the string table.
        htmlDoc.putProperty(stringTable[3], url);
        InputStream in = null;

        boolean reparse = false;
        // Parsing restarts with the announced charset when the document changes it.
        while (true) {
            try {
                // Each pass starts from an empty document, so content from a pass cut short by a
                // charset change is not kept.
                htmlDoc.remove(0, htmlDoc.getLength());
                in = url.openConnection().getInputStream();
                // A null charset decodes with the platform default.
                InputStreamReader reader = (cs == null) ? new InputStreamReader(in) : new InputStreamReader(in, cs);
                HTMLEditorKit.Parser parser = getParser();
                HTMLEditorKit.ParserCallback cb = getParserCallback(htmlDoc);
                // On a retry the parser is told to ignore charset declarations, so it carries on
                // instead of throwing ChangedCharSetException again.
                boolean ignoreCharset = reparse;
                parser.parse(reader, cb, ignoreCharset);
                // flush pushes any content the callback still buffers into the document.
                cb.flush();
                return htmlDoc;
            } catch (BadLocationException e) {
                // Document edit failures are reported as IOException carrying the original
                // message.
                throw new IOException(e.getMessage());
            } catch (ChangedCharSetException e2) {
                // Switches to the announced charset and closes this stream; the loop then reopens
                // the URL.
                cs = extractCharset(e2);
                reparse = true;
                in.close();
            }
        }
    }


    /**
     * Single-pass variant: a stream cannot be reread, so parse is called with ignoreCharSet false
     * and a ChangedCharSetException reaches the caller.
     */
    public HTMLDocument loadDocument(HTMLDocument htmlDoc, InputStream in, String charset) throws Exception {

        htmlDoc.putProperty(stringTable[3], in);
        htmlDoc.remove(0, htmlDoc.getLength());
        InputStreamReader reader = (charset == null) ? new InputStreamReader(in) : new InputStreamReader(in, charset);
        HTMLEditorKit.Parser parser = getParser();
        HTMLEditorKit.ParserCallback cb = getParserCallback(htmlDoc);
        parser.parse(reader, cb, false);
        cb.flush();
        return htmlDoc;
    }


    /**
     * Creates an empty document from the shared kit and fills it from the URL.
     */
    public HTMLDocument loadDocument(URL url, String charset) throws IOException {
        HTMLDocument htmlDoc = (HTMLDocument) kit.createDefaultDocument();
        return loadDocument(htmlDoc, url, charset);
    }


    public HTMLDocument loadDocument(URL url) throws IOException {
        return loadDocument(url, null);
    }


    public HTMLDocument loadDocument(InputStream in) throws Exception {

        HTMLDocument htmlDoc = (HTMLDocument) kit.createDefaultDocument();
        return loadDocument(htmlDoc, in, null);
    }


    /**
     * Creates the parser on the first call and returns the same one afterwards.
     */
    public synchronized HTMLEditorKit.Parser getParser() {
        if (parser == null) {
            parser = new ConfigPanel(this);
        }
        return parser;
    }


    /**
     * Returns the document's reader that inserts from offset 0, where the emptied document begins.
     */
    public synchronized HTMLEditorKit.ParserCallback getParserCallback(HTMLDocument htmlDoc) {
        return htmlDoc.getReader(0);
    }


    // Extracts the charset name from the changed charset specification, or returns the default one.
    protected String extractCharset(ChangedCharSetException e) {
        String spec = e.getCharSetSpec();
        // When the key itself names the charset, the specification is returned unchanged.
        if (e.keyEqualsCharSet()) {
            return spec;
        }

        int index = spec.indexOf("");
        if (index != -1) {
            spec = spec.substring(index + 1);
        }
        spec = spec.toLowerCase();

        // Delimiters come back as tokens. The loop skips spaces and tabs, waits for the token
        // matching stringTable[2] and then one passing the second test, and returns the next token
        // after both. Any other token resets both flags.
        StringTokenizer st = new StringTokenizer(spec, stringTable[0], true);
        boolean foundCharSet = false;
        boolean foundEquals = false;

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(" ") || token.equals("\t")) {
                continue;
            }
            if (!foundCharSet && !foundEquals && token.equals(stringTable[2])) {
                foundCharSet = true;
                continue;
            }
            if (!foundEquals && token.equals("")) {
                foundEquals = true;
                continue;
            }
            if (foundEquals && foundCharSet) {
                return token;
            }
            foundCharSet = false;
            foundEquals = false;
        }

        // Reached when the tokens run out before a value follows both markers.
        return stringTable[1];
    }

    private static final String[] stringTable;
    // Decodes the string table; each character is XORed with a key cycling over five values.
    static {
        String[] table = new String[4];
        String[] encoded = {"", "", "", ""};

        for (int itemIndex = 0; itemIndex < table.length; itemIndex++) {
            char[] characters = encoded[itemIndex].toCharArray();

            for (int index = 0; index < characters.length; index++) {
                char keyCharacter;
                switch (index % 5) {
                    case 0:
                        keyCharacter = '\b';
                        break;

                    case 1:
                        keyCharacter = 'T';
                        break;

                    case 2:
                        keyCharacter = 'S';
                        break;

                    case 3:
                        keyCharacter = '\020';
                        break;

                    default:
                        keyCharacter = 'n';
                        break;
                }

                characters[index] = (char) (characters[index] ^ keyCharacter);
            }

            table[itemIndex] = new String(characters).intern();
        }

        stringTable = table;

        // The kit is created after the table is decoded, so documents can be created from the
        // first loadDocument call on.
        kit = new HTMLEditorKit();
    }
}
