/*
 * Uploads local files to an FTP server through one shared client session. connect opens the
 * server, logs in, switches to binary transfer and, if a remote directory was given, changes into
 * it. sendFile then copies one file byte by byte under its own name, and disconnect closes the
 * session. connect must succeed before sendFile, because sendFile uses the client that connect
 * creates. I/O failures come back as a false result rather than as exceptions.
 */
package com.miroria.api.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.miroria.stubs.ftp.TelnetOutputStream;
import com.miroria.stubs.ftp.FtpClient;

/**
 * Simple FTP upload client built on the JDK-internal sun.net.ftp.FtpClient.
 */
public class FTPClient {
	private String host, user, password, remoteDirectory;
	private FtpClient client;
	private static final String[] strings;

	// strings are stored XOR-encoded
	static {
		String[] encoded={"", "", "", ""};
		strings=new String[encoded.length];
		for (int n=0; n<encoded.length; n++) {
			char[] chars=encoded[n].toCharArray();
			int i=0;
			while (i<chars.length) {
				// Each character is XORed with a key that cycles through five values by its
				// position, and each result is interned.
				chars[i]=(char)(chars[i]^(i%5==0?95:i%5==1?78:i%5==2?117:i%5==3?30:39));
				i++;
			}
			strings[n]=new String(chars).intern();
		}
	}

	public FTPClient(String host, String user, String password) {this(host, user, password, null);}
	public FTPClient(String host, String user, String password, String remoteDirectory) {
		this.host=host;
		this.user=user;
		this.password=password;
		this.remoteDirectory=remoteDirectory;
	}
	
	/** Open FTP connection to server */
	public boolean connect() { 
		try {
			client=new FtpClient();
			client.openServer(host);
			client.login(user, password);
			client.binary();
			// With no remote directory, uploads go to the server's default directory for that
			// login.
			if (remoteDirectory==null) return true;
			client.cd(remoteDirectory);
			return true;
		} catch (IOException e) {return false;}
	}
	
	/** Sends all contents of the given file to FTP server */
	public boolean sendFile(File localFile) {
		try {
			TelnetOutputStream out=client.put(localFile.getName());
			BufferedInputStream in=new BufferedInputStream(new FileInputStream(localFile));
			while(true) {
				int byt=in.read();
				if(byt<0) break;
				out.write(byt);
			}
			in.close();
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {return false;}
	}
	
	/** Close connection to server */
	public void disconnect() {
		try {
			// Does nothing if connect was never called.
			if (client==null) return;
			client.closeServer();
		} catch (IOException e) {}
	}
	
	public static void main(String[] args) {
		FTPClient client=new FTPClient(strings[1], strings[2], strings[0]);
		boolean ok=client.connect();
		if (!ok) return;
		client.sendFile(new File(strings[3]));
		client.disconnect();
	}
}
