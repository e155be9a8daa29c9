/*
 * Runs a single-threaded TCP service that passes requests to a Trim1Risk validator and writes its
 * answers back on the same socket. The constructor sets up logging, initializes the validator and
 * opens the listening socket, and main starts the thread only when all of that succeeded. run
 * accepts one client at a time and reads either a frame opened by byte 11 and closed by bytes 28
 * and 13, or a bare command. A frame is dispatched to replyToData, replyToLicense or sendUsers by
 * which marker text it contains. Each handler wraps its reply in the same 11 … 28 13 framing, and
 * the connection is closed after one exchange.
 */
package org.telralin;

import com.miroria.api.utils.DateParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Engine
extends Thread {

    /**
     * Requests are handled one after another on the run thread, so the setData and getResult calls
     * for one client finish before the next client is accepted.
     */
    Trim1Risk validator;
    /**
     * Stays null when validator initialization fails; main checks isReady first, so the thread it
     * starts only sees an opened socket.
     */
    ServerSocket server;
    /**
     * True only when the validator initialized and port 12001 could be bound.
     */
    boolean ready;

    private Logger log;

    // Texts used by the engine, stored XOR-encoded
    private static final String[] STRINGS = new String[32];

    static {
        final String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        for (int n = 0; n < encoded.length; n++)
            STRINGS[n] = decode(encoded[n]);
    }


    /**
     * Each char is XORed with a mask chosen by its position modulo 5, so the masks repeat every
     * five chars and applying decode twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0: mask = 55; break;
                case 1: mask = 75; break;
                case 2: mask = 41; break;
                case 3: mask = 27; break;
                default: mask = 65; break;
            }
            chars[n] = (char)(chars[n] ^ mask);
        }
        return new String(chars).intern();
    }


    /**
     * Returns early with ready false when validator initialization fails, leaving server null; a
     * bind failure is printed and also clears ready instead of propagating.
     */
    Engine()
    throws Exception {
        File logDir = new File(STRINGS[4]);
        if (!logDir.exists())
            logDir.mkdir();
        log = Logger.getLogger(STRINGS[1]);
        // Without this, the root logger's own console handler would print every record a second
        // time.
        log.setUseParentHandlers(false);
        ConsoleHandler consoleLog = new ConsoleHandler();
        // Logger and console both pass FINEST, so the FINE-level payload dumps reach the console,
        // while the file handler below keeps only INFO and above.
        consoleLog.setLevel(Level.FINEST);
        this.log.addHandler(consoleLog);
        log.setLevel(Level.FINEST);

        // Rotates through 8 files of at most 131072 bytes each, appending to existing files on
        // restart.
        FileHandler fileLog = new FileHandler(STRINGS[3], 128 * 1024, 8, true);
        fileLog.setFormatter(new SimpleFormatter());
        log.addHandler(fileLog);
        fileLog.setLevel(Level.INFO);

        validator = new Trim1Risk();
        Trim1Risk.setQuiet(true);
        ready = validator.initialize();
        log.log(Level.INFO, STRINGS[0] + ready);
        if (!ready)
            return;
        log.log(Level.INFO, STRINGS[2]);

        try {
            server = new ServerSocket(12001);
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
            ready = false;
        }

    }


    boolean isReady()
    {
        return ready;
    }



    /**
     * Feeds the frame text to the validator as bytes in the platform default charset. On success
     * the result is sent framed; if setData fails, an error block built from Trim1Risk.errmsg is
     * sent, or from Trim1Risk.errors when errmsg is null.
     */
    void replyToData(final Socket client, final String data)
    throws IOException {
        log.log(Level.INFO, STRINGS[21] + client.getRemoteSocketAddress());
        log.log(Level.FINE, data);
        PrintStream sout = new PrintStream(client.getOutputStream(), true, STRINGS[8]);

        if (validator.setData(new ByteArrayInputStream(data.getBytes()))) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            if (validator.getResult(bout)) {
                // Byte 11 opens the reply, and 28 followed by 13 closes it, matching the request
                // framing that run and readFrame expect.
                sout.write(11);
                String result = new String(bout.toByteArray());
                sout.print(result);
                sout.write(28); sout.write(13); sout.flush();
                log.log(Level.INFO, STRINGS[25]);
                log.log(Level.FINE, result);
            }
            // Also reached when getResult fails, in which case nothing has been written to the
            // client before run closes the socket.
            return;
        }
        sout.write(11);
        sout.println(STRINGS[5]);
        sout.println(STRINGS[23]);
        sout.print(STRINGS[26]);
        if (Trim1Risk.errmsg != null)
            sout.print(Trim1Risk.errmsg);
        else
            sout.print(Trim1Risk.errors);
        sout.println(STRINGS[27]);
        sout.println(STRINGS[24]);
        sout.write(28); sout.write(13); sout.flush();
        // String concatenation turns a null errmsg into the text null in this log line.
        log.log(Level.INFO, STRINGS[22] + Trim1Risk.errmsg);
        return;
    }



    /**
     * Writes the license text to a temporary file because setLicense takes a path, then answers
     * with a framed success block or a failure block; the failure block includes Trim1Risk.errmsg
     * only when it is set.
     */
    void replyToLicense(final Socket client, final String license)
    throws IOException {
        File tmpFile = File.createTempFile("", STRINGS[31]);
        FileOutputStream fout = new FileOutputStream(tmpFile);
        fout.write(license.getBytes());
        fout.flush();
        fout.close();
        final boolean isValid = validator.setLicense(tmpFile.getPath());
        // The file is deleted before the reply is built, whether or not the license was accepted.
        tmpFile.delete();

        PrintStream sout = new PrintStream(client.getOutputStream(), true, STRINGS[8]);
        sout.write(11);
        sout.println(STRINGS[5]);

        if (isValid) {
            sout.println(STRINGS[28]);
            sout.write(28); sout.write(13); sout.flush();
            return;
        }

        sout.println(STRINGS[30]);
        if (Trim1Risk.errmsg != null)
            sout.println(Trim1Risk.errmsg);
        sout.println(STRINGS[29]);
        sout.write(28); sout.write(13); sout.flush();
    }



    /**
     * Writes one framed block: a header carrying the validator version, then one line per entry of
     * getUsers. Columns 0 and 2 are printed as they are, and column 1 is passed through
     * DateParser.reformat when it is not null.
     */
    void sendUsers(final Socket client)
    throws IOException {
        DateParser dp = new DateParser();
        PrintStream sout = new PrintStream(client.getOutputStream(), true, STRINGS[8]);
        sout.write(11);
        sout.println(STRINGS[5]);
        sout.println(STRINGS[13] + validator.getVersion() + STRINGS[11]);
        for (ArrayList item: validator.getUsers()) {
            // Each item is a raw ArrayList, so the casts require elements 0 to 2 to be Strings; a
            // shorter list throws IndexOutOfBoundsException, which run catches and logs.
            sout.print(STRINGS[9]); sout.print((String)item.get(0));
            sout.print(STRINGS[10]); String dt = (String)item.get(1);
            if (dt != null)
                sout.print(dp.reformat(dt, true));
            sout.print(STRINGS[6]); sout.print((String)item.get(2));
            sout.println(STRINGS[12]);
        }
        sout.println(STRINGS[7]);
        sout.write(28); sout.write(13); sout.flush();
        return;
    }



    /**
     * Never returns: each pass handles one connection, and any exception, including one from a
     * handler, is logged as a warning so the loop keeps accepting.
     */
    @Override
    public void run() {
        Socket client = null;
        while (true) {
            try {
                client = server.accept();
                InputStream sin = client.getInputStream();
                // The first byte picks the protocol: 11 starts a frame, and any other value
                // becomes the first character of a plain command.
                int firstByte = sin.read();
                if (firstByte == 11) {  // framed message, terminated by FS CR
                    String frame = readFrame(sin);
                    if (frame == null)
                        log.log(Level.WARNING, STRINGS[15]);
                    else if (frame.indexOf(STRINGS[14]) >= 0)
                        replyToData(client, frame);
                    else if (frame.indexOf(STRINGS[19]) >= 0)
                        replyToLicense(client, frame);
                    else if (frame.indexOf(STRINGS[17]) >= 0)
                        sendUsers(client);
                    else
                        log.log(Level.WARNING, STRINGS[16] + frame);
                }
                else {
                    String frame = readCommand(sin, (char)firstByte);
                    // A matching command is echoed back unframed, encoded with the platform
                    // charset.
                    if (frame.equalsIgnoreCase(STRINGS[18])) {
                        client.getOutputStream().write(frame.getBytes());
                        client.getOutputStream().flush();
                    }
                    else
                        log.log(Level.WARNING, STRINGS[20] + frame);
                }
                client.close();
                // Clearing client after the close keeps the finally block from closing it again;
                // after an exception, the finally block does the close instead.
                client = null;
            }
            catch( Exception e ) {
                log.log(Level.WARNING, "", e);
            }
            finally {
                try { if (client != null) client.close(); } catch (IOException ignore) {}
            }
        }
    }



    /* A partir de um reader, que deve estar posicionado ao início de uma
      frame, retorna o conteúdo dentro da frame.
     */
    private String readFrame(InputStream sin)
    throws IOException {
        // Reading stops at 28 followed by 13; for example, bytes A B 28 13 give AB. A 28 followed
        // by any other byte consumes that byte too, and neither byte is kept; a 0 byte yields
        // null.
        StringBuffer frame = new StringBuffer();
        BufferedInputStream cin = new BufferedInputStream(sin, 5000);
        while (true) {
            int c = cin.read();
            if (c == 28) {
                // The available check keeps the terminator test from blocking when 28 is the last
                // byte received so far; the code then falls to the check below and returns null.
                if (cin.available() > 0 && cin.read() == 13)
                    return frame.toString();
            }
            else if (c == 0) {
                return null;
            }
            else
                frame.append((char)c);
            // no more data without a terminator: incomplete frame
            if (cin.available() <= 0)
                return null;
        }
    }



    /**
     * Rebuilds the command from the already consumed first byte plus what follows, stopping before
     * a 0 byte or once no more bytes are buffered; the first read can block until the client sends
     * more or closes.
     */
    private String readCommand(InputStream sin, char lastchar)
    throws IOException {
        StringBuffer cmd = new StringBuffer();
        cmd.append(lastchar);
        BufferedInputStream cin = new BufferedInputStream(sin);
        while (true) {
            int c = cin.read();
            if (c == 0)
                return cmd.toString();
            cmd.append((char)c);
            if (cin.available() <= 0)
                return cmd.toString();
        }
    }



    public static void main(String[] args)
    throws Exception {
        final Engine engine = new Engine();
        if (!engine.isReady()) {
            return;
        }
        // The started thread is not a daemon, so the JVM keeps running while run loops.
        engine.start();
    }

}
