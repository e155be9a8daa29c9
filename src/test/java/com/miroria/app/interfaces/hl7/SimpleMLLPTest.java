package com.miroria.app.interfaces.hl7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SimpleMLLPTest
{
    @Test
    public void framesMessageAndReadsFramedReply() throws Exception
    {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread host = new Thread()
        {
            public void run()
            {
                try
                {
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    int previous = -1;
                    for (int c = in.read(); c >= 0; c = in.read())
                    {
                        received.write(c);
                        if (previous == 0x1C && c == 0x0D)
                        {
                            break;
                        }
                        previous = c;
                    }
                    OutputStream out = s.getOutputStream();
                    out.write("\u000BMSH|^~\\&|LAB\rMSA|AA|1\u001C\r".getBytes());
                    out.flush();
                    s.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        host.start();
        SimpleMLLP client = new SimpleMLLP();
        assertTrue(client.establishConnection(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), 5000));
        assertTrue(client.sendMsg("MSH|^~\\&|APP\rORM|1"));
        String reply = client.getData();
        host.join(5000);
        client.closeConnection();
        server.close();

        assertEquals("\u000BMSH|^~\\&|APP\rORM|1\u001C\r", received.toString());
        assertTrue(reply.endsWith("MSH|^~\\&|LAB\rMSA|AA|1"));
        assertTrue(reply.indexOf('\u001C') < 0);
    }
}
