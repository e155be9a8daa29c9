package com.miroria.app.interfaces.protos;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** The general practitioner of a Protos patient: the attributes of its element. */
public class ProtosGP
{
    final java.util.LinkedHashMap<String, String> attributes = new java.util.LinkedHashMap<String, String>();

    public static ProtosGP read(Node node)
    {
        ProtosGP gp = new ProtosGP();
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++)
        {
            gp.attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        return gp;
    }

    /** The practitioner's details, one after the other. */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        for (String value : attributes.values())
        {
            if (b.length() > 0)
            {
                b.append(' ');
            }
            b.append(value);
        }
        return b.toString();
    }
}
