package com.miroria.api.drawing2.xml;

import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

/**
 * an abstract super for XML stored classes (default implementation
 * checks, if there is a body to store at all; objects may be saved
 * with only their attributes, skipping the body).
 *
 */
public abstract class XMLSerializableImpl implements IXMLSerializable
{
	/** returns tag name:
	 */
	public abstract String xmlTag();

	/** writes the attributes of the tag; the default writes none.
	 */
	public void saveXMLAttr(XMLOutputStream xo)
	{
	}

	/** the default implementation returns false, overide this
 *	 to implement to store any body contents by 
 *	 {@code saveXMLBody}
	 */
	public boolean hasXMLBody()
	{
		return false;
	}

	/** writes the body contents; the default writes none.
	 */
	public void saveXMLBody(XMLOutputStream xo)
	{
	}

	/** writes the tag with its attributes and, if {@code hasXMLBody()},
	 * its body.
	 */
	@Override
	public void saveXML(XMLOutputStream xo)
	{
		String tag = xmlTag();
		xo.startAttrTag(tag);
		saveXMLAttr(xo);
		if (hasXMLBody())
		{
			xo.endAttr();
			saveXMLBody(xo);
			xo.endTag(tag);
		} else
		{
			xo.endTag();
		}
	}

	@Override
	public void loadXML(Node node) throws XMLException
	{
	}

	public String toXMLString()
	{
		XMLStringBuffer sb = new XMLStringBuffer(this, 1024);
		try
		{
			XMLOutputStream xo = new XMLOutputStream(sb);
			saveXML(xo);
			xo.flush();
		} catch (UnsupportedEncodingException e)
		{
			ErrorReport.process(e);
		}
		return sb.toString(); 
	}
}
