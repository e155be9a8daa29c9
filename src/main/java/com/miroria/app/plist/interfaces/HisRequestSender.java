package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

class HisRequestSender {

	DecimalFormat yearFormat;
	DecimalFormat twoDigitFormat;
	final UHLInterface uhlInterface;

	HisRequestSender( UHLInterface uhlInterface ) {
		this.uhlInterface = uhlInterface;
		yearFormat = new DecimalFormat( encodedStrings[ 51 ] );
		twoDigitFormat = new DecimalFormat( encodedStrings[ 52 ] );
	}

	boolean sendRecord( RecordTree recordTree ) {
		Socket socket = null;
		boolean string = false;
		try {
			StringBuffer buffer = new StringBuffer();

			buffer.append( '\u000B' );
			buffer.append( encodedStrings[ 16 ] );
			Calendar calendar = Calendar.getInstance();
			appendDate( calendar, buffer );
			buffer.append( encodedStrings[ 36 ] );
			buffer.append( recordTree.getCurrentRecordId( encodedStrings[ 33 ] ) );
			buffer.append( encodedStrings[ 50 ] );
			buffer.append( encodedStrings[ 39 ] );
			Variable variable = recordTree.get( encodedStrings[ 28 ], null );
			if ( variable != null ) buffer.append( variable.toString() );
			buffer.append( "" );
			variable = recordTree.get( encodedStrings[ 45 ], null );
			// Nothing is sent without this value
			if ( variable == null ) return false;
			buffer.append( variable.toString() );
			buffer.append( encodedStrings[ 21 ] );
			Variable variable2 = recordTree.get( encodedStrings[ 20 ], null );
			if ( variable2 != null ) buffer.append( variable2.toString() );
			buffer.append( "" );
			Variable variable3 = recordTree.get( encodedStrings[ 6 ], null );
			if ( variable3 != null ) buffer.append( variable3.toString() );
			buffer.append( encodedStrings[ 21 ] );
			variable = recordTree.get( encodedStrings[ 14 ], null );
			if ( variable != null ) {
				calendar.setTime( variable.toDate() );
				appendDateAndTime( calendar, null, buffer );
			}
			buffer.append( encodedStrings[ 48 ] );
			variable = recordTree.get( encodedStrings[ 41 ], null );
			if ( variable != null ) {
				String string2 = variable.toString();
				StringTokenizer stringTokenizer2 = new StringTokenizer( string2, encodedStrings[ 9 ] );
				String string3 = "";
				String string4 = "";
				if ( stringTokenizer2.hasMoreTokens() ) string3 = stringTokenizer2.nextToken();
				if ( stringTokenizer2.hasMoreTokens() ) string4 = stringTokenizer2.nextToken();
				buffer.append( string3 );
				buffer.append( "" );
				buffer.append( string4 );
			}
			buffer.append( "" );
			variable = recordTree.get( encodedStrings[ 15 ], null );
			if ( variable != null ) buffer.append( variable.toString() );
			buffer.append( encodedStrings[ 18 ] );
			variable = recordTree.get( encodedStrings[ 17 ], null );
			if ( variable != null ) buffer.append( variable.toString() );
			buffer.append( encodedStrings[ 12 ] );
			buffer.append( encodedStrings[ 49 ] );
			String string5 = encodedStrings[ 2 ];
			variable = recordTree.get( encodedStrings[ 7 ], null );
			if ( variable != null ) string5 = encodedStrings[ 46 ];
			variable = recordTree.get( encodedStrings[ 32 ], null );
			if ( variable != null ) string5 = encodedStrings[ 44 ];
			variable = recordTree.get( encodedStrings[ 47 ], null );
			if ( variable != null ) string5 = encodedStrings[ 22 ];
			variable = recordTree.get( encodedStrings[ 31 ], null );
			if ( variable != null ) string5 = encodedStrings[ 1 ];
			variable = recordTree.get( encodedStrings[ 13 ], null );
			if ( variable != null ) string5 = string5 + encodedStrings[ 37 ];
			variable = recordTree.get( encodedStrings[ 23 ], null );
			if ( variable != null ) string5 = string5 + encodedStrings[ 42 ];
			variable = recordTree.get( encodedStrings[ 25 ], null );
			if ( variable != null ) string5 = string5 + encodedStrings[ 34 ];
			string5 = string5 + encodedStrings[ 38 ];
			buffer.append( encodedStrings[ 3 ] );
			buffer.append( recordTree.getCurrentRecordId( encodedStrings[ 33 ] ) );
			buffer.append( "" );
			buffer.append( Lists.getListText( encodedStrings[ 5 ], recordTree ) );
			buffer.append( encodedStrings[ 27 ] );
			buffer.append( string5 );
			buffer.append( encodedStrings[ 43 ] );
			variable = recordTree.get( encodedStrings[ 35 ], null );
			if ( variable != null ) {
				calendar.setTime( variable.toDate() );
				variable = recordTree.get( encodedStrings[ 24 ], null );
				if ( variable == null ) appendDateAndTime( calendar, encodedStrings[ 26 ], buffer );
				else appendDateAndTime( calendar, variable.toString(), buffer );
			}
			buffer.append( "" );
			appendDate( Calendar.getInstance(), buffer );
			buffer.append( encodedStrings[ 30 ] );
			buffer.append( Lists.getListText( encodedStrings[ 19 ], recordTree ) );
			buffer.append( encodedStrings[ 10 ] );
			CaseTableKeyListener caseTableKeyListener = new CaseTableKeyListener( uhlInterface, recordTree );
			String output = caseTableKeyListener.getEntries();
			System.out.println( output );
			StringTokenizer stringTokenizer = new StringTokenizer( output, encodedStrings[ 9 ] );
			String text;
			for ( ; stringTokenizer.hasMoreTokens(); ) {
				text = stringTokenizer.nextToken();
				buffer.append( encodedStrings[ 40 ] );
				buffer.append( string5 );
				buffer.append( encodedStrings[ 0 ] );
				buffer.append( text );
				buffer.append( encodedStrings[ 29 ] );
			}
			buffer.append( encodedStrings[ 9 ] );
			buffer.append( '\u001C' );
			buffer.append( '\r' );
			text = buffer.toString();
			System.out.println( text );
			if ( uhlInterface.properties.isEmpty() ) {
				uhlInterface.initHISInterface();
			}

			socket = new Socket( uhlInterface.properties.getProperty( encodedStrings[ 4 ] ), Integer.parseInt( uhlInterface.properties.getProperty( encodedStrings[ 8 ] ) ) );
			InputStream inputStream = socket.getInputStream();
			OutputStream outputStream = socket.getOutputStream();
			outputStream.write( text.getBytes() );

			Thread.sleep( 200 );
			byte[] bs = new byte[ 1000 ];
			int lenght;
			// Reads only what has already arrived
			for ( lenght = 0; lenght < bs.length; lenght++ ) {
				int number = inputStream.available();
				if ( number > 0 ) {
					int number2 = inputStream.read();
					if ( number2 < 0 ) break;
					bs[ lenght ] = (byte) number2;
					continue;
				}
				break;
			}
			// The reply is accepted when it carries 'O','K' at offset 8
			if ( lenght > 10 ) {
				if ( (bs[ 8 ] == 79) && (bs[ 9 ] == 75) ) {
					string = true;
				}
			}
			if ( !string )
				ErrorReport.write( new String( bs, 8, lenght - 8 ), encodedStrings[ 11 ] );
		} catch ( Exception e ) {
			ErrorReport.process( e, encodedStrings[ 11 ] );
		} finally {
			if ( socket != null ) try {
				socket.close();
			} catch ( IOException e2 ) {}
		}
		return string;
	}

	void appendDate( Calendar calendar, StringBuffer buffer ) {
		buffer.append( yearFormat.format( calendar.get( Calendar.YEAR ) ) );
		buffer.append( twoDigitFormat.format( calendar.get( Calendar.MONTH ) + 1 ) );
		buffer.append( twoDigitFormat.format( calendar.get( Calendar.DAY_OF_MONTH ) ) );
		buffer.append( twoDigitFormat.format( calendar.get( Calendar.HOUR_OF_DAY ) ) );
		buffer.append( twoDigitFormat.format( calendar.get( Calendar.MINUTE ) ) );
	}

	// Appends the date followed by the given time with its colon removed
	void appendDateAndTime( Calendar calendar, String string, StringBuffer buffer ) {
		buffer.append( yearFormat.format( calendar.get( Calendar.YEAR ) ) );
		buffer.append( twoDigitFormat.format( calendar.get( Calendar.MONTH ) + 1 ) );
		buffer.append( twoDigitFormat.format( calendar.get( Calendar.DAY_OF_MONTH ) ) );
		if ( string == null ) return;
		int i = string.indexOf( 58 );
		if ( i < 0 ) {
			buffer.append( string );
			return;
		}
		buffer.append( string.substring( 0, i ) );
		buffer.append( string.substring( i + 1 ) );
	}

	private static final String[] encodedStrings;

	// Decodes the string table
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", ""
		};
		String[] decoded = new String[ encoded.length ];
		for ( int stringIndex = 0; stringIndex < encoded.length; stringIndex++ ) {
			char[] characters = encoded[ stringIndex ].toCharArray();
			for ( int i = 0; i < characters.length; i++ ) {
				char character = characters[ i ];
				switch ( i % 5 ) {
					case 0 :
						character = (char) (character ^ 93);
						break;
					case 1 :
						character = (char) (character ^ 121);
						break;
					case 2 :
						character = (char) (character ^ 51);
						break;
					case 3 :
						character = (char) (character ^ 16);
						break;
					default :
						character = (char) (character ^ 51);
						break;
				}
				characters[ i ] = character;
			}
			decoded[ stringIndex ] = new String( characters ).intern();
		}
		encodedStrings = decoded;
	}

}
