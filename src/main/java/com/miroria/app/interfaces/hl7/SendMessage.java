/*
 * Assembles an outgoing HL7 message from a header segment built by the constructors and a list of
 * further segments. Each constructor first stores the routing fields and message type, then calls
 * buildHeader. buildHeader writes these values into fixed header field positions and generates a
 * message id when none was given. Callers then add segments with addSegment, and generateMessage
 * joins the header text with each added segment's text in insertion order.
 */
package com.miroria.app.interfaces.hl7;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A <b>SendMessage</b> represents an HL7 message that's ready to send: a
 * header segment followed by the segments added to it.
 */

public class SendMessage extends com.miroria.app.interfaces.hl7.Segment
{
    /**
     * The facility fields default to empty because only the six-argument constructor sets them,
     * yet buildHeader still writes them into fields 3 and 5.
     */
    protected String		sendingApp		= "";
    protected String		sendingFacility	= "";
    protected String		receivingApp	= "";
    protected String		receivingFacility	= "";
    protected String		messageType		= null;
    /**
     * Null means no id was supplied, so buildHeader calls addMsgId instead.
     */
    protected String		messageId		= null;

    ArrayList <com.miroria.app.interfaces.hl7.Segment>	segments;

    /**
     * Built once in the static initializer from a stored pattern.
     */
    static java.text.DecimalFormat timestampFormat;

    public SendMessage(String msgType)
    {
        super(strings[0]);
        segments				= new ArrayList	<com.miroria.app.interfaces.hl7.Segment>();

        // This constructor fills the sending and receiving applications from stored defaults and
        // leaves messageId null, so the header gets a generated id.
        sendingApp				= strings[4];
        receivingApp			= strings[5];
        messageType				= msgType;

        buildHeader();
    }

    public SendMessage(String msgType, String sApp, String rApp, String msgId)
    {
        super(strings[0]);

        segments				= new ArrayList	<com.miroria.app.interfaces.hl7.Segment>();
        sendingApp				= sApp;
        receivingApp			= rApp;
        messageType				= msgType;
        messageId				= msgId;

        buildHeader();
    }

    public SendMessage(	String msgType, String sApp, String sFacility, String rApp,
        String rFacility, String msgId)
    {
        super(strings[0]);

        segments				= new ArrayList	<com.miroria.app.interfaces.hl7.Segment>();
        sendingApp				= sApp;
        receivingApp			= rApp;
        sendingFacility			= sFacility;
        receivingFacility		= rFacility;
        messageType				= msgType;
        messageId				= msgId;

        buildHeader();
    }

    private void buildHeader()
    {
        // Header fields go in by position: fields 7, 12 and 13 are never set here, and field 10 is
        // set explicitly to an empty value.
        addField(strings[2], 1);
        addField(sendingApp, 2);
        addField(sendingFacility, 3);
        addField(receivingApp, 4);
        addField(receivingFacility, 5);
        addTimestamp(6);
        addField(messageType, 8);
        if(messageId != null)
        {
            addField(messageId, 9);
        }
        else
        {
            addMsgId(9);
        }

        addField("", 10);
        addField(strings[3], 11);
        addField(strings[1], 14);
    }

    /** Add another segment */
    public void addSegment(com.miroria.app.interfaces.hl7.Segment s)
    {
        segments.add(s);
    }

    /** Return the generated message */
    public synchronized String generateMessage()
    {
        StringBuffer	msg;
        Iterator		iterator;
        msg				= new StringBuffer(toString());

        iterator	= segments.iterator();
        // No separator is added between segments, so whatever each segment's toString ends with is
        // all that divides them.
        while(iterator.hasNext())
        {
            com.miroria.app.interfaces.hl7.Segment	s;
            s	= (com.miroria.app.interfaces.hl7.Segment)iterator.next();
            msg.append(s.toString());
        }

        return (msg.toString());
    }

    private static final String[] strings;
    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        timestampFormat = new DecimalFormat(strings[6]);
    }

    /** Undoes the character masking of a stored string. */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with a mask chosen by its position modulo 5, so the masks repeat
        // every five chars; for example, position 7 gives 7 % 5 = 2 and mask 75.
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 79;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }


}
