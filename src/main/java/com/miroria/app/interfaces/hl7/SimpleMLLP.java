package com.miroria.app.interfaces.hl7;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SimpleMLLP
{
    Socket			socket	= null;
    MllpInputReader		reader;
    MllpOutputStream	writer;
    InetSocketAddress	address	= null;
    boolean			connected	= false;
    String			lastError	= null;

    // Received data that has not yet been returned as a message
    StringBuffer	buffer	= new StringBuffer();

    public static IOMonitor	monitor;


    /**
     * Wrap a (presumably) connected <b>Socket</b> connection.
     *
     * @param	socket The <b>Socket</b>.
     */

    public SimpleMLLP(Socket socket)
    {
        this();
        this.socket	= socket;

        try
        {
            reader		= new MllpInputReader(this, socket.getInputStream());
            writer		= new MllpOutputStream(this, socket.getOutputStream(), 1024);
            connected	= true;
        }
        catch(IOException ioe)
        {
            lastError = strings[1] +ioe.getLocalizedMessage();
            connected = false;
        }
    }

    /**
     * Create a SimpleMLLP object which can be connected with a event (typically a server) host.
     */

    public SimpleMLLP()
    {
    }

    /** Set the <b>com.miroria.app.interfaces.hl7.IOMonitor</b> used to monitor data over wire. */

    public static void setMonitor(IOMonitor m)
    {
        monitor	= m;
    }

    public boolean establishConnection(String host, int port)
    {
        return(establishConnection(host,port,30000));
    }

    public boolean establishConnection(String host, int port, int timeout)
    {
        try
        {
            socket = new Socket(host,port);
            socket.setSoTimeout(timeout); // Read data timeout (thread will block!)
            reader = new MllpInputReader(this, socket.getInputStream());
            writer = new MllpOutputStream(this, socket.getOutputStream(), 1024);
            connected = true;
        }
        catch(UnknownHostException uhe)
        {
            lastError = strings[2] + host;
            connected = false;
        }
        catch(IOException ioe)
        {
            lastError = strings[1] + ioe.getLocalizedMessage();
            connected = false;
        }

        return(connected);
    }

    /** Verbreekt een MLLP-verbinding. */

    public boolean closeConnection()
    {
        try
        {
            connected	= false;
            if(writer != null)
            {
                writer.close();
            }
            if(socket == null)
            {
                return(true);
            }
            socket.close();
            return(true);
        }
        catch(IOException ioe)
        {
            lastError = strings[0] + ioe.getLocalizedMessage();
        }

        return(false);
    }

    /** Returns <code>true</code> if currently connected. */

    public boolean isConnected()
    {
        return(connected);
    }

    /**
     * Get, without MLLP decorations, a message from another event.  A message
     * is terminated by an FS character (octal 034).  This function blocks.
     *
     @return	<code>null</code> if reading failed or the stream ended with nothing buffered; otherwise, the message.
     */

    public String getData()
    {
        int				n;

        try
        {
            char[]	cbuf;
            cbuf	= new char[1024];
            while(buffer.indexOf(String.valueOf((char)28)) == -1)
            {
                n	= reader.read(cbuf);
                if(n == -1)
                {
                    if(buffer.length() == 0)
                    {
                        return(null);
                    }
                    String msg;
                    msg	= extractPayload(buffer.toString());
                    buffer.delete(0, buffer.length());
                    return(msg);
                }
                buffer.append(cbuf, 0, n);
            }

            // Overvloeien char 28 (FS) eruit halen om message op te leveren.
            int idx;
            idx = buffer.indexOf(String.valueOf((char)28));

            {
                String msg;
                msg	= extractPayload(buffer.substring(0, idx));
                buffer.delete(0, idx+1);
                return(msg);
            }
        }
        catch(IOException ioe)
        {
            lastError = strings[3]
                +socket.toString() + strings[4] +ioe.getLocalizedMessage();
        }

        return(null);
    }

    private
        String extractPayload(String data)
    {
        int		idx;
        int		retVal;

        retVal	= data.indexOf(strings[5]);
        if(retVal < 0)
        {
            return(null);
        }
        idx	= data.indexOf(String.valueOf((char)28));
        if(idx < 0)
        {
            return(data.substring(retVal));
        }
        else
        {
            return(data.substring(retVal, idx));
        }
    }

    /**
     * Send een message to another event.
     *
     @param	msg The message
     @return	<code>false</code> if writing the message failed with an I/O error; otherwise, <code>true</code>.
     */

    public boolean sendMsg(String	msg)
    {
        String		s;

        try
        {
            s	= new StringBuilder().append((char)11).append(msg).append((char)28).append('\r').toString();
            writer.write(s.getBytes());
            writer.flush();
        }
        catch(IOException ioe)
        {
            lastError =
                strings[3] +socket.toString() +
                    strings[4] +ioe.getLocalizedMessage();
            return(false);
        }
        catch(NullPointerException ex) { }

        return(true);
    }

    /**
     * Retourneer de laatste error.
     */

    public String getLastError()
    {
        return(lastError);
    }

    private static final String[] strings;
    static {
        String[] encoded = { "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    /** Undoes the character masking of a stored string. */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }


}
