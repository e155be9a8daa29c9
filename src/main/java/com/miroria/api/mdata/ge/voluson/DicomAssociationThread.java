/*
 * Serves one DICOM association on an already accepted socket, feeding the payload of stored
 * objects into the shared VolusonMeasurement. It reads the association request, answers it through
 * ResponsePolicy, and stops at once if that answer is a Reject or an Abort. After an Acknowledge
 * it loops over incoming messages. It answers C-ECHO, parses C-STORE data sets, and ends on a
 * release request, an unknown message or an unexpected error. The measurement is shared with the
 * thread's creator, which receives log lines, parse results and the data-received notification.
 */
package com.miroria.api.mdata.ge.voluson;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.network.Abort;
import com.archimed.dicom.network.Acknowledge;
import com.archimed.dicom.network.AssociationIO;
import com.archimed.dicom.network.Command;
import com.archimed.dicom.network.Dimse;
import com.archimed.dicom.network.Reject;
import com.archimed.dicom.network.ReleaseResponse;
import com.archimed.dicom.network.Request;
import com.archimed.dicom.network.ResponsePolicy;
import com.archimed.dicom.network.ULServiceMessage;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

class DicomAssociationThread
extends Thread
{
	Socket socket;
	String sessionName;
	/**
	 * Shared with the creator; its parser, log and user are all reached from this thread without
	 * synchronisation here.
	 */
	final VolusonMeasurement measurement;

	public DicomAssociationThread( VolusonMeasurement measurement, String name, Socket socket )
	{
		super();
		this.measurement = measurement;
		this.socket = socket;
		this.sessionName = name;
	}

	public void run()
	{
		try
		{
			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();
			AssociationIO assocIO = new AssociationIO( is, os );

			// The first message of an association is expected to be the request, so any other type
			// fails this cast and is handled by the outer Throwable catch.
			Request request = ( Request )assocIO.read();
			measurement.log( msg[3] );
			measurement.log( request );

			int[] presentationContexts = new int[]
							 { 0x101A, 0x1001, 0x103F };
			// The response kind (accept, reject or abort) is decided by ResponsePolicy from the
			// request and the listed syntax codes; the branches below dispatch on its runtime
			// class.
			ULServiceMessage response
							 = ResponsePolicy.prepareResponse( request,
							 null,
							 null,
							 presentationContexts,
							 0x2001,
							 false );

			measurement.log( msg[2] );
			measurement.log( response );
			assocIO.write( response );

			if ( response instanceof Reject )
			{
				measurement.log( msg[5] );
				return;
			}

			if ( response instanceof Abort )
			{
				measurement.log( msg[1] );
				return;
			}

			if ( response instanceof Acknowledge )
			{
				while ( true )
				{
					try
					{
						ULServiceMessage message = assocIO.read();
						int messageType = message.getMessageType();
						// Release request: the release response is written and the thread ends,
						// leaving the socket to whatever owns it.
						if ( messageType == 1005 )
						{
							assocIO.write( new ReleaseResponse() );
							return;
						}
						if ( messageType == 1004 )
						{
							Dimse dimse = (Dimse)message;
							Command command = dimse.getCommand();
							Dimse res = null;
							switch ( command.getCommandType() )
							{
								case 1: // C-STORE-RQ
									DicomObject dcmobj = dimse.getDataSet();
									// A store without a data set, or without the private element
									// below, is still answered with status 0 so the sender does
									// not retry.
									if (dcmobj == null)
									{
										res = new Dimse( dimse.getPresentationContextId(), Command.createCStoreRes( dimse.getCommand(), 0 ), null );
										break;
									}
									byte data[] = (byte[])dcmobj.get_ge(
										0x7FE1, // Group Number (7FE1)
										0x20FE // Element Number (20FE)
										);
									if (data == null)
									{
										res = new Dimse( dimse.getPresentationContextId(), Command.createCStoreRes( dimse.getCommand(), 0 ), null );
										break;
									}

									// A parse failure is contained here, so the store is still
									// acknowledged below with status 0.
									try
									{
										ByteArrayInputStream stream = new ByteArrayInputStream( data );
										measurement.parser.parse( stream );
										measurement.dump();
									}
									catch ( Exception e )
									{
										try
										{
											File dumpFile = new File( msg[4] );
											if ( !dumpFile.exists() )
												dumpFile.mkdir();
											dumpFile = new File( System.getProperty( msg[6] ), msg[8] );
											FileOutputStream fileOutputStream = new FileOutputStream( dumpFile );
											PrintStream printStream = new PrintStream( fileOutputStream );
											e.printStackTrace( printStream );
											printStream.println();
											// The raw payload follows the stack trace, so the dump
											// file holds both the error and the bytes that caused
											// it.
											printStream.write( data );
											printStream.flush();
											printStream.close();
										}
										catch ( Exception dumpException )
										{
										}
									}
									// The user is notified only when one is attached and the
									// measurement reports data after this store.
									if (measurement.getUser()!=null) {
										if(measurement.hasData()){
											measurement.getUser().dataReceived();
										}
									}
									res = new Dimse( dimse.getPresentationContextId(), Command.createCStoreRes( dimse.getCommand(), 0 ), null );
									break;

								case 48: // C-ECHO-RQ
									res = new Dimse( dimse.getPresentationContextId(), Command.createCEchoRes( dimse.getCommand(), 0 ), null );
									break;

								default:
									measurement.log( msg[7] );
									// Any command other than store or echo aborts the association
									// rather than sending an error status.
									assocIO.write( new Abort( Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED ) );
									return;
							}
							if (res != null) assocIO.write(res);
							continue;
						}
						if ( messageType == 1007 )
							break;
						measurement.log( msg[0] );
						return;
					}
					catch ( IOException exception )
					{
						measurement.log( exception.getMessage() );
						return;
					}
					catch ( Throwable throwable1 )
					{
						ErrorReport.process( throwable1 );
					}
					// Reached only after the Throwable handler above, so an unexpected error ends
					// the loop instead of reading further messages.
					return;
				}

				return;
			}
		}
		catch ( IOException exception )
		{
			measurement.log( exception.getMessage() );
			return;
		}
		catch ( Throwable throwable )
		{
			ErrorReport.process( throwable );
		}
	}

	/**
	 * Log texts, a directory, a property key and a file name. The static block fills them once at
	 * class load by XORing each character with one of five values, chosen by its position modulo
	 * five.
	 */
	private static final String[] msg = new String[9];
	static
	{
		// message table, each entry XOR-encoded with a five byte key by character position
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		for( int n = 0; n < encoded.length; n++ )
		{
			char[] c = encoded[n].toCharArray();
			int p = 0;
			while (p < c.length)
			{
				c[p] = (char)( c[p] ^ ( p%5==0?85:p%5==1?64:p%5==2?12:p%5==3?60:33 ) );
				p++;
			}
			msg[n] = new String( c ).intern();
		}
	}
}
