/*
 * Searches the Protos server for patients: searchPatients appends the five search values,
 * URL-encoded, as query parameters to the server address, reads the reply through URL.openStream,
 * parses it with parseDocument and turns each element directly under the root into a
 * ProtosPatient. Any failure is reported, not thrown, and the caller gets whatever list was built
 * by then. getKIMDate is a separate static helper for the server's date text.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.utils.ErrorReport;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client of the Protos patient server: a search is an HTTP GET on the server's address with the
 * search values as parameters; the reply is an XML document whose child elements are patients.
 */
public class ProtosClient
{
    final String serverUrl;
    Logger logger = Logger.getLogger(ProtosClient.class.getName());

    public ProtosClient(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public ArrayList<ProtosPatient> searchPatients(String lastName, String firstName, String birthDate, String number, String code)
    {
        ArrayList<ProtosPatient> result = new ArrayList<ProtosPatient>();
        try
        {
            StringBuilder query = new StringBuilder(serverUrl);
            // An address with no query gets '?' before the first parameter; one that already has a
            // query gets '&'.
            query.append(serverUrl.indexOf('?') < 0 ? '?' : '&');
            query.append("surname=").append(encode(lastName));
            query.append("&forename=").append(encode(firstName));
            query.append("&birthdate=").append(encode(birthDate));
            query.append("&number=").append(encode(number));
            query.append("&code=").append(encode(code));
            // Logs the whole query, search values included, at FINE level.
            logger.fine(query.toString());
            InputStream in = new URL(query.toString()).openStream();
            Document doc;
            try
            {
                doc = parseDocument(in);
            }
            finally
            {
                // Closed in finally, so the stream is released even when parsing throws.
                in.close();
            }
            NodeList nodes = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                // Text between elements, such as whitespace, and comments are skipped.
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    result.add(ProtosPatient.read(nodes.item(i)));
                }
            }
        }
        catch (Exception e)
        {
            // The list returned holds the patients read before the failure, or none if it happened
            // before the loop.
            ErrorReport.process(e);
        }
        return result;
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException
    {
        // A null value becomes an empty parameter; others are form-encoded as UTF-8, spaces
        // becoming '+'.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    /** Reads a date as the server writes it, yyyyMMdd; @return null if it is no such date */
    public static Date getKIMDate(String text)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects impossible values, such as month 13 or day 32, which come
            // back as null; text must not be null.
            format.setLenient(false);
            return format.parse(text.trim());
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    public static Document parseDocument(InputStream stream) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this parser feature set, a reply carrying a DOCTYPE declaration fails to parse and
        // the exception reaches the caller.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(stream);
    }
}
