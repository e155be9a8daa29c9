package com.miroria.api.framework.plugin.directive;

import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.utils.AResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides some common functionality and means for parsing
 * XML directives.
 * An abstract implementation of the XMLDirective interface (included
 * for convenience)
 */

public abstract class AbstractDirective extends DirectiveHelper implements XMLDirective
{
    protected String                verifAuthString = "";
    protected long                  verifTransactionId = -1;
    protected String                verifSenderHost = "";
	protected int                   verifSenderServerPort = 0;
	protected CurrentDirectiveContext myContext = null;

    public AbstractDirective()
    {
    }

    public void setModule(CurrentDirectiveContext persistContext)
    {
    	myContext = persistContext;
    }

    protected void setBaseVariables (String authString,
                                     String hostname,
                                     long transactionId,
                                     int port)
    {
        verifAuthString = authString;
        verifTransactionId = transactionId;
        verifSenderHost = hostname;
		verifSenderServerPort = port;
    }


    protected Document createXMLDocument (String authString,
										  String hostname,
										  long transactionId,
                                          int port)
    {
        boolean enabled = DirectiveCommsInfo.enabled;
        Document doc = XMLHelper.getBlankDocument();
        Element rootDocElement  = doc.createElement(lookup[8]);
        Element moduleXML       = doc.createElement(lookup[1]);
        Element authenticated   = doc.createElement(lookup[6]);

        moduleXML.setAttribute(lookup[2], this.getId());
        moduleXML.setAttribute(lookup[7], this.getVersion());

        authenticated.setAttribute(lookup[3], authString);
        authenticated.setAttribute(lookup[0], "" + port);
        authenticated.setAttribute(lookup[5], hostname);
        authenticated.setAttribute(lookup[4], "" + transactionId);

        rootDocElement.appendChild(moduleXML);
        rootDocElement.appendChild(authenticated);

        doc.appendChild(rootDocElement);

        if (enabled)
            AResource.verbose = !AResource.verbose;
        return doc;
    }


    /**
     *  Adds an XML element providing the local hostname, port,
     *  transaction id, and authentication string to an XML response element
     *
     */

    protected void addResponseCommsInfo(Element rootDocElement)
    {
        boolean enabled = DirectiveCommsInfo.enabled;
        Document doc = rootDocElement.getOwnerDocument();
        Element authenticated   = doc.createElement(lookup[6]);

        authenticated.setAttribute(lookup[3],
                                    myContext.getAuthenticationString());
        authenticated.setAttribute(lookup[4],
                                   "" + (verifTransactionId + 16 + 1));
        authenticated.setAttribute(lookup[5], getLocalHostname());
        authenticated.setAttribute(lookup[0], "" + myContext.getListeningPort());

        rootDocElement.appendChild(authenticated);
        if (AResource.verbose)
        	DirectiveCommsInfo.enabled = !enabled;
    }

    /**
     *  Gets information into an abstract authentication string,
     *  transaction id, and hostname for verifying origin
     *
     */

    protected boolean setCommsInfo(Element rootDocElement)
    {
        DirectiveCommsInfo myUtil = getCommsInfo(rootDocElement);

        if (!DirectiveCommsInfo.enabled) {
            if (myUtil == null)
                return false;

            setBaseVariables(   myUtil.getAuthString(),
                                myUtil.getHostname(),
                                myUtil.getTransactionId(),
                                myUtil.getListenerPort());
        }
        return true;
    }

    /**
     *   Version should match, also provides base verification
     */

    @Override
    public boolean setDirective(Document directiveDoc, CurrentDirectiveContext persistContext)
    {
        myContext = persistContext;
        Element rootDocElement = getValidRootElement(directiveDoc, getId(), getVersion());

        if (rootDocElement != null)
            return setCommsInfo(rootDocElement);

        return false;
    }


    @Override
    public boolean directiveMatch(Document directiveDoc)
    {
        Element rootDocElement = getValidRootElement(directiveDoc, getId(), getVersion());

        return (rootDocElement != null);
    }

    /**
     *   Get the comms info for verifying who sent it
     */

    @Override
    public DirectiveCommsInfo getDirectiveCommsInfo()
    {
        return new DirectiveCommsInfo (verifAuthString,
                                       verifSenderHost,
                                       verifTransactionId,
                                       verifSenderServerPort);
    }

    
    /*--------------------------------------*/
	/* Encoded string table                 */
	/*--------------------------------------*/


private static final String lookup [] = AbstractDirective.__lookupStrings ();


private static String [] __lookupStrings () {

  String lookup [] = new String [9];

  String s = "";

  //
  // decrypt each string value with a five-step XOR key
  //
  for (int i = 0; i < 9; i++) {
 
    char [] c = s.toCharArray ();
    int j = 0;
    while (j < c.length) {
      switch (j % 5) {
      case 0: c[j] ^= 122; break;
      case 1: c[j] ^= 20; break;
      case 2: c[j] ^= 125; break;
      case 3: c[j] ^= 12; break;
      default: c[j] ^= 100; break;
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
    }

  }
  return lookup;
}

}
