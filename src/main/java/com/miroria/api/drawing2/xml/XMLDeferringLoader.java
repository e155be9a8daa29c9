package com.miroria.api.drawing2.xml;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * class {@code XMLDeferringLoader} implements Deferring Loader
 * to keep track of objects for deferred reading their data from
 * the XML tag. Technically simple scheme to dispatch the load()
 * read to the end.
 *
 */
public class XMLDeferringLoader
{
	protected class Deferred
	{
		public IXMLSerializable obj;
		public Node node;
		public Listener listener;

		public Deferred(IXMLSerializable obj, Node node, Listener lis)
		{
			this.obj = obj;
			this.node = node;
			this.listener = lis;
		}
	}

	public interface Listener 
	{
		public void afterDeferLoad(IXMLSerializable obj);
	}

	/** add the object to intern list for deferred load:
	 */
	public void deferLoad(IXMLSerializable obj, Node node)
	{
		pending.add(new Deferred(obj, node, null));
	}

	/** add the object to intern list for deferred load:
	 */
	public void deferLoad(IXMLSerializable obj, 
			Node node, Listener lis)
	{
		pending.add(new Deferred(obj, node, lis));
	}

	/** call and purge all the stored objects now:
	 */
	public void loadDeferredNow() throws XMLException
	{
		for (int i=0; i<pending.size(); ++i)
		{
			Deferred d = pending.get(i);
			d.obj.loadXML(d.node);
			if (d.listener != null)
			{
				d.listener.afterDeferLoad(d.obj);
			}
		}
		pending.clear();
	}

	protected Vector<Deferred> pending = new Vector<Deferred>();
}
