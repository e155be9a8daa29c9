package com.miroria.mainframe;

import com.miroria.api.framework.plugin.MiroriaPluginTypes;
import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.framework.plugin.directive.CurrentDirectiveContext;
import com.miroria.api.framework.plugin.directive.XMLDirective;
import com.miroria.api.setup.TempDirectoryHlpr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.MiroriaLicense;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Serves the single-instance socket that main opens. A second start of the
 * program connects and sends nothing: this running instance brings its
 * window to the front. Another program may send an XML directive (ending its
 * output): the directive registered for it (plug-in type DIRECTIVE) acts on
 * it and its response is sent back. The thread ends when the socket closes
 * at shutdown.
 */
class Measurements extends Thread implements CurrentDirectiveContext
{
	static final int READ_TIMEOUT = 10000;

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
				client.setSoTimeout(READ_TIMEOUT);
				byte[] request = client.getInputStream().readAllBytes();
				if(request.length == 0)
				{
					SwingUtilities.invokeLater(Measurements::showFrame);
					continue;
				}
				Document response = dispatch(request);
				if(response != null)
				{
					OutputStream out = client.getOutputStream();
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response),
							new StreamResult(out));
					out.flush();
				}
			}
			catch(IOException ex)
			{
				if(socket.isClosed())
				{
					return;
				}
			}
			catch(Exception ex)
			{
				ErrorReport.process(ex);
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

	/** Hands the directive to the registered directive that matches it; returns its response or null. */
	Document dispatch(byte[] request) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document directive = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		HashMap<String, PluginContainer> directives = MiroriaFrame.getPluginManager()
				.findLatestModules(MiroriaPluginTypes.DIRECTIVE_PLUGIN_TYPE);
		if(directives == null)
		{
			return null;
		}
		for(PluginContainer container: directives.values())
		{
			if(container.clss == null || !XMLDirective.class.isAssignableFrom(container.clss))
			{
				continue;
			}
			XMLDirective handler = (XMLDirective)container.clss.getDeclaredConstructor().newInstance();
			if(handler.directiveMatch(directive) && handler.setDirective(directive, this))
			{
				return handler.actOnDirective();
			}
		}
		return null;
	}

	public int getListeningPort()
	{
		ServerSocket socket = com.miroria.app.mainframe.MiroriaFrame.lockSocket;
		return socket == null ? -1 : socket.getLocalPort();
	}

	/** Whether this instance holds a counted seat of a network licence. */
	public boolean licensedCounted()
	{
		return MiroriaLicense.isNetworkLicense();
	}

	public String getAuthenticationString()
	{
		return AGlobal.getMachineName();
	}

	public TempDirectoryHlpr getTempDirectoryHlpr()
	{
		Frame frame = AGlobal.getFrame();
		if(frame instanceof com.miroria.app.mainframe.MiroriaFrame)
		{
			return ((com.miroria.app.mainframe.MiroriaFrame)frame).getTempDirectoryHlpr();
		}
		return null;
	}
}
