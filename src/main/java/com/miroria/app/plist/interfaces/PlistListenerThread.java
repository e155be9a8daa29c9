/*
 * Listens on the owner's port for framed messages and hands each parsed XML document back to the
 * owner. Connections are accepted one at a time in an endless loop. Within a connection, bytes are
 * skipped until a start byte of 11. The next single read must end with byte 28 followed by one
 * more byte; the bytes before those two are parsed.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.utils.ErrorReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.w3c.dom.Document;

class PlistListenerThread extends Thread {
	final RISOrder owner;

	PlistListenerThread(RISOrder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// If binding the port fails, the outer catch reports it and the thread ends without
			// retrying.
			ServerSocket server = new ServerSocket(owner.port);
			int recCount;
			byte[] buffer = new byte[1000];
			while (true) {
				try {
					owner.socket = server.accept();
					BufferedInputStream in = new BufferedInputStream(owner.socket.getInputStream());
					int marker;
					// A message starts with byte 11 and ends with byte 28 plus one trailing byte
					while ((marker = in.read()) != -1) {
						if (marker != 11) continue;
						recCount = in.read(buffer);
						// Example: a read of 50 bytes with buffer[48] == 28 parses bytes 0 to 47.
						if (recCount > 2 && buffer[recCount - 2] == 28) {
							Document doc = owner.documentReader.readDocument(new ByteArrayInputStream(buffer, 0, recCount - 2));
							if (doc != null) owner.loadOrderDocument(doc);
						}
					}
				} catch (IOException ex) {
					// An I/O error on one connection is reported, and the loop goes back to
					// accepting the next one.
					ErrorReport.process(ex);
				}
			}
		} catch (Exception ex) {
			ErrorReport.process(ex);
		}
	}
}
