/*
 * Opens a TCP connection to port 12001 and sends one payload framed by a 0x0B start byte and 0x1C,
 * 0x0D end bytes. It then prints any reply bytes already available to standard output. The payload
 * comes from a file when mode is 1, or from a constant string when mode is 2.
 */
package org.telralin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;

public class SendRequest {

	/**
	 * The static initializer sets this to 1 before main runs, so the 0 here never reaches main.
	 */
	static int mode = 0;
	
	public static void main(String args[]) throws Exception
	{
		Socket sock = new Socket(strings[0], 12001);
		InputStream is = null;
		// mode must be 1 or 2. Otherwise is stays null and the first available() call throws
		// NullPointerException.
		if (mode == 1) {
			//--> Use existing file
			FileInputStream in = new FileInputStream(strings[2]);
			is = new BufferedInputStream(in);
		}
		//-->Or send the embedded request string
		if(mode == 2) {
			String request = strings[1];
			
			is = new ByteArrayInputStream(request.getBytes());	
		}

		BufferedOutputStream out = new BufferedOutputStream(sock.getOutputStream(), 5000);
		out.write(0x0B);
		
		while(is.available()>0) {
			 out.write(is.read());
		}
		out.write(0x1C);		
		out.write(0x0D);		
		out.flush();
		
		// This fixed pause is the only wait for a reply. The loop below copies just the bytes
		// already available, so a slower reply goes unprinted.
		Thread.sleep(100);

		BufferedInputStream in = new BufferedInputStream(sock.getInputStream()); 
		while(in.available()>0) {  
			 System.out.write(in.read());
		}
		sock.close();	
	}

	private static final String[] strings;

	static {
		strings = new String[] {
				decode(""),
				decode(""),
				decode("")
		};
		mode = 1;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String encoded) {
		// Same XOR scheme as the other decoder, but with its own five-key cycle.
		char[] chars = encoded.toCharArray();
		int pos = 0;
		while (pos < chars.length) {
			int key;
			switch (pos % 5) {
				case 0:
					key = 127;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 38;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		return new String(chars).intern();
	}
}
