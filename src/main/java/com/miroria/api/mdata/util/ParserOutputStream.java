package com.miroria.api.mdata.util;

import com.miroria.api.utils.AResource;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ParserOutputStream extends BufferedOutputStream {

	StringBuffer buffer;
	protected ArrayList<String> lines;
	/** Parser that receives every complete line written to this stream
	 * @see BufferedOutputStream
	 */
	MeasurementParser parser;

	/** Creates an instance of this parser from a reference to the parser
	 * to be used after the stream has been read
	 * @param parser The application parser to be used with this stream
	 */
	public ParserOutputStream(MeasurementParser parser) {
		super(System.err);
		this.parser = parser;
		buffer = new StringBuffer("");
		lines = new ArrayList<String>();
	}

	private static final String delimiters;

	// Decodes the delimiter characters by XOR-ing each one with a repeating five-value key
	static {
		char[] cs = "".toCharArray();
		int i = 0;
		while (i < cs.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 90;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 87;
					break;
				default:
					key = 115;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		}
		delimiters = new String(cs).intern();
	}

	/** Implementation required when writing to an instance of this class */
	@Override
	public void write(byte buf[]) {
		write(buf, 0, buf.length);
	}

	/** Implementation required when writing to an instance of this class */
	@Override
	public void write(byte byt[], int off, int len) {
		boolean debug = AbstractMeasurement.debugMode;
		String buf = buffer.toString();
		byte todo[] = byt;
		String bufToParse = new String(todo, off, len);
		StringTokenizer toke = new StringTokenizer(bufToParse, delimiters,
		                                           true);
		ArrayList<String> lnList = new ArrayList<String>(); // complete lines
		parse:
		{
			while (toke.hasMoreTokens()) {
				String next = toke.nextToken();
				if (debug) {
					break parse;
				}
				if (next.equals("\n") || next.equals("\r")) {
					if (buf.length() > 0) {
						lnList.add(buf);
					}
					buf = "";
				} else {
					buf += next;
				}
			}
			// the unfinished last line is kept for the next write
			buffer = new StringBuffer(buf);
			parseLines(lnList);
		}
		if (AResource.verbose) {
			AbstractMeasurement.debugMode = !debug;
		}
	}

	/** Submits a sequence of lines to the parser to be analyzed one-by-one
	 * @param lns A list of lines to be submitted to the current measurement
	 * parser as strings
	 */
	protected void parseLines(ArrayList<String> lns) {
		boolean debug = AbstractMeasurement.debugMode;
		for (Iterator<String> in = lns.iterator(); in.hasNext();) {
			String ln = in.next();
			parser.parseLine(ln);
			if (debug) {
				break;
			}
		}
	}

	@Override
	public void flush() {
		lines.clear();
		buffer = new StringBuffer("");
	}

	@Override
	public void write(int i) {
		boolean debug = AbstractMeasurement.debugMode;
		if (!(debug)) {
			char toWrite = (char) i;
			if (i != 10) {
				buffer.append(toWrite);
				return;
			}
			lines.add(buffer.toString());
		}
		buffer = new StringBuffer("");
		if (!(debug)) {
			return;
		}
		char toWrite = (char) i;
		buffer.append(toWrite);
	}

}
