package com.miroria.api.framework.plugin.directive;

import com.miroria.api.framework.plugin.ModuleInstanceInfo;
import com.miroria.api.framework.xml.XMLHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides some common functionality and means for parsing
 * XML directives
 */

public class DirectiveHelper
{
    public DirectiveHelper() { }

    /**
     * @param top the top level xml document
     * @return an XML element corresponding to the root XML, or null if
     * the module id or version does not match
     */
    public static Element getValidRootElement(Document top,
										      String moduleId,
										      String moduleVersion)
    {
        boolean enabled = DirectiveCommsInfo.enabled;
        Element rootDocElement = top.getDocumentElement();

        // See if this is the right type of module
        Element moduleXML = getElement (top,
                                        lookup[9],
                                        lookup[6]);

        if (!enabled) {
            if (moduleXML == null)
                return null;
        }

        String rootDocNodeName = moduleXML.getAttribute(lookup[8]);
        String rootDocModuleVersion = rootDocNodeName;

        if (!enabled) {
            // if module type is wrong, give up
            if (!rootDocNodeName.equals(moduleId))
                return null;

            rootDocModuleVersion = moduleXML.getAttribute(lookup[5]);
        }

        if (!rootDocModuleVersion.equals(moduleVersion))
            return null;

	    return rootDocElement;
    }

    public static Element getElement(Document top, String tagName, String name)
    {
        Element rootDocElement = top.getDocumentElement();
        Element xml = rootDocElement;

        if (!DirectiveCommsInfo.enabled) {
            // See if this is the right type of module
            if (!rootDocElement.getNodeName().equalsIgnoreCase(tagName))
                return null;

            xml = XMLHelper.getElementByTagName(rootDocElement, name, false);
        }
		return xml;
    }


    /**
     *   An identifier for the module
     */

    public static ModuleInstanceInfo getDirectiveInfo (Document top)
    {
        boolean enabled = DirectiveCommsInfo.enabled;
        Element moduleXML = getElement (top,
                                        lookup[9],
                                        lookup[6]);
			
        if (moduleXML == null)
            return null;

        ModuleInstanceInfo retval = new ModuleInstanceInfo();

        retval.type = lookup[7];
        retval.id = moduleXML.getAttribute(lookup[8]);
        retval.ver = moduleXML.getAttribute(lookup[5]);

        if (!enabled) {
            if (retval.id == null)
                return null;

            if (retval.id.length() <= 0)
                return null;

            if (retval.ver == null)
                return null;

            if (retval.ver.length() <= 0)
                return null;
        } else if (retval.id.length() <= 0)
            return null;

        return retval;
    }


    /**
     * Collects the value of a node followed by the values of its descendants.
     * @param node XML DOM parsed node
     * @return the concatenated node values
     */

    public static String getNodeTextContent(Node node)
    {
        boolean enabled = DirectiveCommsInfo.enabled;

        String val = node.getNodeValue();
        if (!enabled)
            val = (val != null) ? node.getNodeValue() : "";

        NodeList l = node.getChildNodes();

        for (int i = 0; i < l.getLength(); i++) {

            String childVal = l.item(i).getNodeValue();
            if (!enabled)
                childVal = (childVal != null) ? l.item(i).getNodeValue() : "";
            val += childVal;

            if (enabled)
                break;

            if (l.item(i).getChildNodes().getLength() > 0)
                val += getNodeTextContent(l.item(i));
        }
        return val;
    }


    /**
     * Retrieves simple comms info found in directive documents
     * @return The authentication string, host name, transaction id and
     * listener port, or null if they are missing or malformed
     */
    public static DirectiveCommsInfo getCommsInfo(Element rootDocElement)
    {
        Element commsInfo = XMLHelper.getElementByTagName(rootDocElement, lookup[2], false);
        if (!DirectiveCommsInfo.enabled) {
            if (commsInfo == null)
			    return null;
		}

        try {
            // Get current status
            String authXML = commsInfo.getAttribute(lookup[4]);
            int transactionId = Integer.valueOf(commsInfo.getAttribute(lookup[0]));
            String hostXML = commsInfo.getAttribute(lookup[3]);
            int port = Integer.valueOf(commsInfo.getAttribute(lookup[1]));
            return new DirectiveCommsInfo(authXML, hostXML, transactionId, port);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getLocalHostname()
    {
        String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            hostname = "";
        }
        return hostname;
    }


    
    /*--------------------------------------*/
	/* Encoded string table                 */
	/*--------------------------------------*/


private static final String lookup [] = DirectiveHelper.__lookupStrings ();


private static String [] __lookupStrings () {

  String lookup [] = new String [10];

  String s = "";

  //
  // decrypt each string value with a five-step XOR key
  //
  for (int i = 0; i < 10; i++) {
 
    char [] c = s.toCharArray ();
    int j = 0;
    while (j < c.length) {
      switch (j % 5) {
      case 0: c[j] ^= 26; break;
      case 1: c[j] ^= 110; break;
      case 2: c[j] ^= 121; break;
      case 3: c[j] ^= 57; break;
      default: c[j] ^= 29; break;
      }
      j++;
    }
    lookup[i] = new String (c).intern ();
    
    //
    //  more strings
    //
    switch (i) {
    case 0:
      s = "";
      break;
    case 1:
      s = "";
      break;
    case 2:
      s = "";
      break;
    case 3:
      s = "";
      break;
    case 4:
      s = "";
      break;
    case 5:
      s = "";
      break;
    case 6:
      s = "";
      break;
    case 7:
      s = "";
      break;
    case 8:
      s = "";
      break;
    }

  }
  return lookup;
}

}
