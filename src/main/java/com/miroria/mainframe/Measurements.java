package com.miroria.mainframe;

import com.miroria.api.utils.AGlobal;

import java.awt.Frame;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

/**
 * Serves the single-instance socket that main opens: a second start of the
 * program connects to it and exits, and this running instance brings its
 * window to the front. The thread ends when the socket is closed at shutdown.
 */
class Measurements extends Thread
{
	Measurements()
	{
		super("Single instance");
		setDaemon(true);
	}

	public void run()
	{
		while(true)
		{
			ServerSocket socket = com.miroria.app.mainframe.MiroriaFrame.lockSocket;
			if(socket == null || socket.isClosed())
			{
				return;
			}
			try(Socket client = socket.accept())
			{
				SwingUtilities.invokeLater(Measurements::showFrame);
			}
			catch(IOException ex)
			{
				if(socket.isClosed())
				{
					return;
				}
			}
		}
	}

	/** Brings the main window to the front, restored if it was iconified. */
	static void showFrame()
	{
		Frame frame = AGlobal.getFrame();
		if(frame != null && frame.isShowing())
		{
			if((frame.getExtendedState() & Frame.ICONIFIED) != 0)
			{
				frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
			}
			frame.toFront();
		}
	}
}
