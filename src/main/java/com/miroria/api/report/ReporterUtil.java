package com.miroria.api.report;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Conversions of the formatted (HTML) text that report fields hold.
 */
public final class ReporterUtil {

    private ReporterUtil() {
    }

    /** The plain text of an HTML text, with its paragraphs and line breaks kept as line breaks. */
    public static String convertToText(String html) {
        if (html == null)
            return null;
        StringBuffer sb = new StringBuffer();
        return parse(html, new LineBreakCallback(sb), sb);
    }

    /** The body of an HTML text as HTML, without the document around it. */
    static String serialize(String html) {
        StringBuffer sb = new StringBuffer();
        return parse(html, new HtmlSerializerCallback(sb), sb);
    }

    /** What the callback writes into sb as it reads the HTML text; the text itself when it cannot be read. */
    private static String parse(String html, HTMLEditorKit.ParserCallback callback, StringBuffer sb) {
        try {
            new ParserDelegator().parse(new StringReader(html), callback, true);
        } catch (IOException e) {
            return html;
        }
        return sb.toString();
    }
}
