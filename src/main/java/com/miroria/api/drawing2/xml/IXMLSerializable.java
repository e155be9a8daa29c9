package com.miroria.api.drawing2.xml;

import com.miroria.api.utils.xml.XMLOutputStream;

import org.w3c.dom.Node;

/**
 * interface {@code IXMLSerializable} defines XML based
 * persistence methods. Below is the tyical concept of
 * storing an object to XML:
 *
 * <PRE>
 * public void saveXMLAttr(XMLOutputStream xo)
 * {
 *     super.saveXMLAttr(xo);
 *     xo.attr("name", getName());
 *     xo.attr("enum", ValueEncoder.encodeEnum(getSomeEnumTypeValue(),anEnumIdentifierArray));
 *     ...
 * }
 *
 * public void saveXMLBody(XMLOutputStream xo)
 * {
 *     super.saveXMLBody(xo);
 *     // if there are some more stored child-nodes
 *     xo.nested(someObjectToStore);
 *     ...
 * }         
 *
 * public void loadXML(Node node)
 * {
 *     NamedNodeMap attr = (NamedNodeMap)node.getAttributes();
 *     for (int i=attr.getLength()-1; i&gt;=0; i--)
 *     {
 *         Node item = attr.item(i);
 *         String name = item.getNodeName();
 *         String value = item.getNodeValue();
 *
 *         if (name.equals("name"))
 *         {
 *             setName(value);
 *         }
 *         else if (name.equals("enum"))
 *         {
 *             setSomeEnumTypeValue(ValueParser.parseEnum(value, anEnumIdentifierArray));
 *         }
 *         else; // log unknow tags
 *         ...
 *     }
 *
 *     NodeList objs = node.getChildNodes();
 *     for (int i=objs.getLength()-1; i&gt;=0; i--)
 *     {
 *         Node item = objs.item(i);
 *         String name = item.getNodeName();
 *
 *         if (name.equals("someObjectToStore"))
 *         {
 *             // or any other constructor to read and assign 
 *             // the object data from an XML node.
 *             someLocalObject = new ObjectToStore(item);
 *         }
 *         else; // log unknown tags
 *         ...
 *     }
 * }  
 * </PRE>
 *
 */
public interface IXMLSerializable
{
	void saveXML(XMLOutputStream xo);
	void loadXML(Node obj) throws XMLException;
}
