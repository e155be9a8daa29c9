package com.miroria.api.report;

import java.io.IOException;
import java.io.StringReader;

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
        try {
            new ParserDelegator().parse(new StringReader(html), new LineBreakCallback(sb), true);
        } catch (IOException e) {
            return html;
        }
        return sb.toString();
    }

    /** The body of an HTML text as HTML, without the document around it. */
    static String serialize(String html) {
        StringBuffer sb = new StringBuffer();
        try {
            new ParserDelegator().parse(new StringReader(html), new HtmlSerializerCallback(sb), true);
        } catch (IOException e) {
            return html;
        }
        return sb.toString();
    }
}
