/*
 * Builds and sends one e-mail over SMTP with JavaMail. A caller creates a Mailer with a subject,
 * adds recipients through addRecipient or showDialog, queues body parts with addMessage, and then
 * calls send. send reads the server and sender settings from AProperties and puts the queued
 * Strings and HTMLImages into one multipart. When any ICalEvent or File is queued, that multipart
 * is wrapped inside an outer multipart that also carries those objects. Every header name,
 * property key and content type is read from the _ncs table, which the static initializer fills;
 * the initializer also sets the shared source to an SQLSource.
 */
package com.miroria.app.print;

import com.miroria.api.diary.ICalEvent;
import com.miroria.api.print.framework.HTMLImage;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.print.source.SQLSource;
import com.sun.mail.smtp.SMTPTransport;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * An instance holds state that grows across calls: send never clears recipients or messages, so a
 * second send repeats everything added so far.
 */
public class Mailer
{
    public Mailer(String subject)
    {
        this.subject = subject;
    }

    /**
     * The InternetAddress constructor can throw UnsupportedEncodingException; any failure is
     * passed to ErrorReport and returns false without changing the list. Duplicate addresses are
     * not checked.
     */
    public boolean addRecipient(String recipient, String address)
    {
        try
        {
            recipients.add(new InternetAddress(recipient, address));
            return true;
        }
        catch(Exception e)
        {
            ErrorReport.process(e);
            return false;
        }
    }

    /**
     * Any object is accepted here, but send only handles String, ICalEvent, HTMLImage and File;
     * any other type makes send throw inside its try, report the error and return false.
     */
    public void addMessage(Object message)
    {
        messages.add(message);
    }

    /**
     * Presents recipient name and address
     */
    public boolean showDialog(String file)
    {
        // The dialog gets the live recipients list, so its edits are what send later uses; the
        // result is true only when the dialog was not cancelled and at least one recipient
        // remains.
        RecipientDialog dialog = new RecipientDialog(this, file, recipients);
        dialog.setVisible(true);
        return !dialog.isCancelled() && recipients.size() > 0;
    }

    public boolean send(boolean html) throws LocalizedPrintException
    {
        boolean related = false;
        String host = AProperties.get(_ncs[9]);
        String port = AProperties.get(_ncs[5], _ncs[24]);
        // A missing host stops the send before any session or message is built.
        if (host == null) throw new LocalizedPrintException();

        try
        {
            // The sender is built from properties only on the first send, or when no caller has
            // set from; after that the cached value is reused.
            if (from == null)
            {
                from = new InternetAddress(AProperties.get(_ncs[19]),
                    AProperties.get(_ncs[2]));
            }
        }
        catch(UnsupportedEncodingException e)
        {
            throw new LocalizedPrintException();
        }

        String authuser = AProperties.get(_ncs[14]);
        String authpwd = AProperties.getPassword(_ncs[12]);

        // Authentication is used only when both the user and the password are set; otherwise the
        // transport connects without credentials.
        boolean useAuth = authuser != null && authpwd != null;

        Properties props = new Properties();
        props.put(_ncs[30], host);
        props.put(_ncs[4], port);
        if (useAuth) props.put(_ncs[0], _ncs[26]);

        Session session = Session.getInstance(props, null);

        // Falls back to the default session if getInstance returned null.
        if (session == null)
        {
            session = Session.getDefaultInstance(props, null);
        }

        try
        {
            MimeMessage message = new MimeMessage(session);

            message.setFrom(from);

            // Copies the recipient list into the array that setRecipients needs; an empty list
            // gives an empty TO list.
            InternetAddress[] searchToList = new InternetAddress[recipients.size()];
            int counter = 0;
            for(InternetAddress adrs : recipients) searchToList[counter++] = adrs;

            message.setRecipients(Message.RecipientType.TO, searchToList);

            message.setSubject(subject);

            message.setSentDate(new Date());

            MimeMultipart multipart = new MimeMultipart();

            if (html)
            {
                multipart.setSubType(_ncs[6]);
            }

            // First pass builds the inner multipart; ICalEvent and File only set the related flag
            // here and are attached in the second pass.
            for(Object o : messages)
            {
                MimeBodyPart messageBodyPart = new MimeBodyPart();

                if (o instanceof String)
                {
                    String text = (String)o;
                    // Strings with the configured prefix get an explicit content type; any other
                    // string is set as plain text.
                    if (text.startsWith(_ncs[22]))
                    {
                        messageBodyPart.setContent(text, _ncs[29]);
                    }
                    else
                    {
                        messageBodyPart.setText(text);
                    }
                    multipart.addBodyPart(messageBodyPart);
                }
                else if (o instanceof ICalEvent)
                {
                    related = true;
                }
                else if (o instanceof HTMLImage)
                {
                    HTMLImage html_image = (HTMLImage)o;
                    FileDataSource fds = new FileDataSource(html_image.getFile());

                    String file = html_image.getFile().getName();
                    String type = _ncs[16];
                    // The image type comes from the file extension: for "chart.png", i is 5 and
                    // "png" is appended to the prefix. A name with no dot, or whose only dot is at
                    // index 0, keeps the default type.
                    int i = file.lastIndexOf('.');
                    if (i > 0)
                    {
                        type = _ncs[15] + file.substring(i + 1);
                    }
                    messageBodyPart.setDisposition(_ncs[1] +
                        file + "");
                    messageBodyPart.setDataHandler(new DataHandler(fds));
                    messageBodyPart.setHeader(_ncs[3],
                        type + _ncs[7] + file + "");
                    // The content-ID header carries the image's getCid value, so other body parts
                    // can refer to the image by that ID.
                    messageBodyPart.setHeader(_ncs[17], "" + html_image.getCid() + "");
                    multipart.addBodyPart(messageBodyPart);
                }
                else if (o instanceof File)
                {
                    // Files are attached to the outer multipart below
                    related = true;
                }
                else
                {
                    throw new MessagingException(_ncs[21] + o);
                }
            }

            if (related)
            {
                // The inner multipart becomes the first part of the outer one, and the second pass
                // appends calendar events and files in the order they were added.
                Multipart outer = new MimeMultipart(_ncs[25]);

                MimeBodyPart wrap = new MimeBodyPart();
                wrap.setContent(multipart);
                outer.addBodyPart(wrap);
                for(Object o : messages)
                {
                    MimeBodyPart messageBodyPart = new MimeBodyPart();

                    if (o instanceof ICalEvent)
                    {
                        messageBodyPart.setHeader(_ncs[8], _ncs[20]);
                        messageBodyPart.setHeader(_ncs[17], _ncs[10]);
                        messageBodyPart.setHeader(_ncs[11], _ncs[23]);

                        // The calendar body is the event's toString text, wrapped in a byte-array
                        // data source.
                        messageBodyPart.setDataHandler(
                            new DataHandler(new ByteArrayDataSource(o.toString(), _ncs[28])));
                    }
                    else if (o instanceof File)
                    {
                        FileDataSource source = new FileDataSource((File)o);
                        messageBodyPart.setDataHandler(new DataHandler(source));
                        messageBodyPart.setFileName(((File)o).getName());
                    }
                    else
                    {
                        // Strings and images are already in the inner multipart, so they are
                        // skipped here.
                        continue;
                    }
                    outer.addBodyPart(messageBodyPart);
                }
                message.setContent(outer);
            }
            else
            {
                message.setContent(multipart);
            }

            // The cast to SMTPTransport gives access to getLastServerResponse in the finally
            // block.
            SMTPTransport t = (SMTPTransport)session.getTransport(_ncs[18]);
            try
            {
                if (!useAuth) t.connect();
                else t.connect(host, authuser, authpwd);
                t.sendMessage(message, message.getAllRecipients());
            }
            finally
            {
                // Runs whether or not the send succeeded, so the server's last reply is printed
                // and the transport is closed even after a failure.
                System.out.println(_ncs[13] + t.getLastServerResponse());
                t.close();
            }
            return true; // Completed
        }
        catch(MessagingException e)
        {
            e.printStackTrace();

            Throwable ex = null;
            // A nested exception from the transport is printed as well, since the outer one may
            // not show the cause.
            if ((ex = e.getNextException()) != null)
            {
                ex.printStackTrace();
            }
            ErrorReport.process(e, _ncs[27]);
        }
        catch(IOException ioe)
        {
            ErrorReport.process(ioe, _ncs[27]);
        }
        // Reached after either catch block; the caller sees false and no exception.
        return false; // If we get here, not completed.
    }

    /**
     * Set only by the constructor.
     */
    protected String subject;

    protected ArrayList<InternetAddress> recipients = new ArrayList<InternetAddress>();

    protected ArrayList<Object> messages = new ArrayList<Object>();

    protected int state = 0;

    /**
     * Package-private, so classes in this package can set a sender before send; otherwise send
     * builds it from properties.
     */
    InternetAddress from;

    /**
     * A static field shared by all instances, assigned once in the static initializer.
     */
    static PrintSource source;

    private static final String[] _ncs;

    /**
     * Decodes the constant strings used by this class.
     */
    static
    {
        // Holds 31 entries: the default branch stores one, then cases 0 through 29 store one each,
        // with case 29 leaving the loop.
        String[] _tbl = new String[31];
        int _tblidx = 0;
        String s = "";
        int prevus = -1;
        decode:
        for(;;)
        {
            char[] data = s.toCharArray();
            for(int i = 0; i < data.length; i++)
            {
                // Each character is XORed with one of five key characters, chosen by its position
                // modulo 5.
                data[i] ^= (i % 5 == 0 ? 'T' : i % 5 == 1 ? 'O' :
                    i % 5 == 2 ? 'N' : i % 5 == 3 ? '^' :
                        'E');
            }
            s = new String(data);
            // Interning makes each table entry the canonical String instance for its value.
            s = s.intern();
            // prevus counts the stores made so far, which decides whether the loop continues or
            // breaks.
            switch(prevus)
            {
                default:
                {
                    _tbl[_tblidx++] = s;
                    s = "";
                    prevus = 0;
                    continue;
                }
                case 0: {_tbl[_tblidx++] = s; s = ""; prevus = 1; continue;}
                case 1: {_tbl[_tblidx++] = s; s = ""; prevus = 2; continue;}
                case 2: {_tbl[_tblidx++] = s; s = ""; prevus = 3; continue;}
                case 3: {_tbl[_tblidx++] = s; s = ""; prevus = 4; continue;}
                case 4: {_tbl[_tblidx++] = s; s = ""; prevus = 5; continue;}
                case 5: {_tbl[_tblidx++] = s; s = ""; prevus = 6; continue;}
                case 6: {_tbl[_tblidx++] = s; s = ""; prevus = 7; continue;}
                case 7: {_tbl[_tblidx++] = s; s = ""; prevus = 8; continue;}
                case 8: {_tbl[_tblidx++] = s; s = ""; prevus = 9; continue;}
                case 9: {_tbl[_tblidx++] = s; s = ""; prevus = 10; continue;}
                case 10: {_tbl[_tblidx++] = s; s = ""; prevus = 11; continue;}
                case 11: {_tbl[_tblidx++] = s; s = ""; prevus = 12; continue;}
                case 12: {_tbl[_tblidx++] = s; s = ""; prevus = 13; continue;}
                case 13: {_tbl[_tblidx++] = s; s = ""; prevus = 14; continue;}
                case 14: {_tbl[_tblidx++] = s; s = ""; prevus = 15; continue;}
                case 15: {_tbl[_tblidx++] = s; s = ""; prevus = 16; continue;}
                case 16: {_tbl[_tblidx++] = s; s = ""; prevus = 17; continue;}
                case 17: {_tbl[_tblidx++] = s; s = ""; prevus = 18; continue;}
                case 18: {_tbl[_tblidx++] = s; s = ""; prevus = 19; continue;}
                case 19: {_tbl[_tblidx++] = s; s = ""; prevus = 20; continue;}
                case 20: {_tbl[_tblidx++] = s; s = ""; prevus = 21; continue;}
                case 21: {_tbl[_tblidx++] = s; s = ""; prevus = 22; continue;}
                case 22: {_tbl[_tblidx++] = s; s = ""; prevus = 23; continue;}
                case 23: {_tbl[_tblidx++] = s; s = ""; prevus = 24; continue;}
                case 24: {_tbl[_tblidx++] = s; s = ""; prevus = 25; continue;}
                case 25: {_tbl[_tblidx++] = s; s = ""; prevus = 26; continue;}
                case 26: {_tbl[_tblidx++] = s; s = ""; prevus = 27; continue;}
                case 27: {_tbl[_tblidx++] = s; s = ""; prevus = 28; continue;}
                case 28: {_tbl[_tblidx++] = s; s = ""; prevus = 29; continue;}
                case 29: {_tbl[_tblidx++] = s; break decode;}
            }
        }
        // The table is assigned to the final field only after every slot has been filled.
        _ncs = _tbl;
        source = new SQLSource();
    }
}
