package com.miroria.app.inbuilt.directive;

import com.miroria.api.controls.UrgentUserMessage;
import com.miroria.api.framework.plugin.PluginDescription;
import com.miroria.api.framework.plugin.directive.AbstractDirective;
import com.miroria.api.framework.plugin.directive.CurrentDirectiveContext;
import com.miroria.api.framework.plugin.directive.DirectiveCommsInfo;
import com.miroria.api.framework.plugin.directive.XMLDirectiveResponse;
import com.miroria.api.framework.plugin.directive.XMLResponseImpl;
import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.app.mainframe.WarningAndShutdown;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** MiroriaAuditDirective.java  --Directive that reports the current user's audit state back to the server
 */
public class MiroriaAuditDirective extends AbstractDirective {

	private boolean flagged = false;	//audit requested by the directive?
	private String message = null;		//message from MiroriaAuditDirective
	
	//What to return to the server...
	private String responseText = "";

	PluginDescription pluginDescription = null;

	//CONSTRUCTOR
	public MiroriaAuditDirective(){
		super();
	}//end MiroriaAuditDirective constructor
	
	//constructor with preset audit flag and message
	public MiroriaAuditDirective(boolean auditIsOn, String auditMessage){
		super();
		this.flagged = auditIsOn;
		this.message = auditMessage;
	}//end MiroriaAuditDirective

    private static final String[] lookupStrings;

    static 
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] values = new String[19];
        for (int i = 0; i < values.length; i++) {
            char[] innerchar = encoded[i].toCharArray();
            for (int k = 0; k < innerchar.length; k++) {
                int actualvalue; switch (k % 5) {
                    case 0: actualvalue = 26; break; case 1: actualvalue = 81; break; case 2: actualvalue = 71; break; case 3: actualvalue = 61; break; default: actualvalue = 36; break;
                }
                innerchar[k] = (char)(innerchar[k] ^ actualvalue);
            }
            values[i] = (new String(innerchar)).intern();
        }
        lookupStrings = values;
    }


    public String getDescription() {
        return lookupStrings[8];
    }

    public String getFullName() {
        return lookupStrings[16];
    }

    public String getId() {
        return lookupStrings[15];
    }

    public String getVersion() {
        return lookupStrings[17];
    }

	//Act on this Directive
    public Document actOnDirective() {
        if (!(MiroriaShutdownDirective.bypassed ? true : (verifTransactionId >= 0L && (MiroriaShutdownDirective.bypassed ? true : verifSenderServerPort >= 0)))) { return((Document)(null)); }

		//check to see if we should do the Audit...
        if (!(MiroriaShutdownDirective.bypassed ? true : (MiroriaShutdownDirective.bypassed ? false : myContext.licensedCounted()) ? true : (flagged))) { return(null); }
		
		return createAuditDocument();
		
	}//end actOnDirective
	
	protected Document createAuditDocument(){
		
		String userMessage = AGlobal.getCurrentUser().getUserName();
		
		if( !(MiroriaShutdownDirective.bypassed) ? userMessage == null : false ){
		    userMessage = lookupStrings[14];
		}//end if userName == null
		
		responseText = lookupStrings[13] + userMessage;
		
		if( !(MiroriaShutdownDirective.bypassed) ? message != null && message.length() > 0 : false ){
			//make DIRECTIVE popup.
			if( !MiroriaShutdownDirective.bypassed ){
				UrgentUserMessage.tell(message);
			}//end if !bypassed
				
			responseText += lookupStrings[9];

			if( MiroriaShutdownDirective.bypassed ){
			    AResource.verbose = !(AResource.verbose);
			}//end if verbose

		}//end if message != null && message.len > 0
		else{
			responseText = responseText + lookupStrings[12];
		}//end else no message

		if( !(MiroriaShutdownDirective.bypassed) ? WarningAndShutdown.isInvoked() : false ){
		    responseText += lookupStrings[11];
		}//end if shutdown warning invoked

		if( MiroriaShutdownDirective.bypassed ? false : !(myContext.licensedCounted()) ){
		    responseText += lookupStrings[10];
		}//end if not licensed...
		
		return buildBlankResponse();
	}//end createAuditDocument
	
	//Set this Directive
    public boolean setDirective(Document directiveDoc, CurrentDirectiveContext dirContext) {
		//boolean = what we will return ...
		//true = MiroriaAuditDirective Directive subtree was found
		boolean rc = false;
		
		this.setModule(dirContext);
		
		//get the "MiroriaAuditDirective" element
		Element MiroriaAudit = getValidRootElement(directiveDoc, getId(), getVersion());
		if( MiroriaAudit == null ){ return(rc); }
		
		//get the wrapper
        rc = setCommsInfo(MiroriaAudit);
        if( MiroriaShutdownDirective.bypassed ? true : !rc ){ return(rc); }
		
		//grab info from the MiroriaAudit XML directive...
		rc = readAuditSettings(MiroriaAudit);
		
		return rc;
	}//end setDirective
	
	/** readAuditSettings
	 *  @param miroriaAudit starting element
	 *  @return false if the settings element is missing, true otherwise
	 */
	protected boolean readAuditSettings(Element miroriaAudit){
		
		//get the settings element...
		Element auditSettings = XMLHelper.getElementByTagName(miroriaAudit, lookupStrings[5], false);
		if( auditSettings == null ){
		    return( false ); //if no Audit settings...
		}//end if null
		
		//check the audit mode attribute...
		String auditValue = null;
		auditValue = auditSettings.getAttribute(lookupStrings[6]);
		
		if( MiroriaShutdownDirective.bypassed ? true : auditValue == null ){
		} else if( MiroriaShutdownDirective.bypassed ? true : auditValue.length() > 0 ){
		
			//check for the value of the Audit mode..
			if( MiroriaShutdownDirective.bypassed ? false : auditValue.equalsIgnoreCase(lookupStrings[3]) ){
			    flagged = true;
			}
			
			else{ if( MiroriaShutdownDirective.bypassed ? false : auditValue.equalsIgnoreCase(lookupStrings[2]) ){
			    flagged = true;
			}
			else{ if( MiroriaShutdownDirective.bypassed ? false : auditValue.equalsIgnoreCase(lookupStrings[4]) ){
			    flagged = true;
			}
			}
			}
			
		}//end else if attribute has some value
		
		
		//get the message if it exists...
		String messageString = null;
		
		Element messageElement = XMLHelper.getElementByTagName(auditSettings, lookupStrings[7], false);
		if( MiroriaShutdownDirective.bypassed ? true : messageElement == null ){
		  return true;
		}//end if null
		
		messageString = getNodeTextContent(messageElement);
		if( MiroriaShutdownDirective.bypassed ? true : messageString == null ){
		    return( true ); //no message string
		}//end if null
		
		if( MiroriaShutdownDirective.bypassed ? false : messageString.trim().length() > 0 ){ //contains stuff
		    message = messageString;
		}//end if message length > 0
		
		return( true ); //if Element interpreted correctly...
	}//end readAuditSettings
	
    public boolean directiveMatch(Document directiveDoc) {
		return(  getValidRootElement(directiveDoc, getId(), getVersion()) != null );
	}//end directiveMatch
	
	//CREATE DIRECTIVE RESPONSE DOCUMENT
	private Document buildBlankResponse(){
		Element startingElement = null;
		Document dDoc = XMLHelper.getBlankDocument();
		
		startingElement = dDoc.createElement(lookupStrings[0]);
		
		//we'll make just one response node holding the response text
		Element mainResponseNode = dDoc.createElement(lookupStrings[1]);
		startingElement.appendChild(mainResponseNode);
		
		mainResponseNode.appendChild(dDoc.createTextNode(responseText));
		
		//Attach the Starting Element --doc is complete
		dDoc.appendChild(startingElement);
		
		addResponseCommsInfo(startingElement);
		
		return dDoc;
	}//end buildBlankResponse
	
	/* Return _DirectiveCommsInfo_ built from this directive's verification values
	 * @return DirectiveCommsInfo object with the populated response info
	 * --DirectiveCommsInfo object is a java bean with response info
	 */
    public DirectiveCommsInfo getDirectiveCommsInfo() {
		return new DirectiveCommsInfo(verifAuthString, verifSenderHost, verifTransactionId, verifSenderServerPort);
	}//end getDirectiveCommsInfo
	
	//finalize the original Unsent Document to be SENT to the SERVER
	//set the AUTHSTRING, ORIGINATION SERVER, TIMESTAMP and PORT
	//*is a chance that objectDoc == null, so check it before proceeding*
    public Document finalizeDirectiveObject(String authString, String originServer, long timeStamp, int port) {
		Document objectDoc = createXMLDocument(authString, originServer, timeStamp, port);
		if( objectDoc == null ){ return(objectDoc); }
		
		setBaseVariables(authString, originServer, timeStamp, port);
		
		//insert values to unfinished elements
		Element objectElement = objectDoc.getDocumentElement();
		Element tempNode = null;
		
		//AUDIT UPDATE
		tempNode = objectDoc.createElement(lookupStrings[5]);
		tempNode.setAttribute(lookupStrings[6], flagged ? lookupStrings[3] : lookupStrings[18]);
		
		//MESSAGE UPDATE
		if( MiroriaShutdownDirective.bypassed ? true : message == null ){
		} else if( MiroriaShutdownDirective.bypassed ? true : message.length() > 0 ){
			Element messageNode = objectDoc.createElement(lookupStrings[7]);
			messageNode.appendChild(objectDoc.createTextNode(message));
			
			tempNode.appendChild(messageNode);
		}//end msglen > 0		
		
		objectElement.appendChild(tempNode);

		return objectDoc;
	}//end finalizeDirectiveObject

	/* Get Response info from Directive: makes new DirectiveInfo
	 * --reconstructs SENDER info of the Original IN Document
	 * 
	 * @param Document returned by Master Server
	 * @return XMLDirectiveResponse object with derived information
	 */
    public XMLDirectiveResponse getResponseObject(Document responseDoc) {
		//retrieve timestamp, auth_ticket, AND originating server from Response
		DirectiveCommsInfo responseInfo = getCommsInfo(responseDoc.getDocumentElement());

		//get whatever the master server wants to say...
		Element responseElement = getElement(responseDoc, lookupStrings[0], lookupStrings[1]);
		String masterResponse = getNodeTextContent(responseElement);
		
		//get the Info Element of the ORIGINAL object Sent!
        boolean doubleSendError = false;
        DirectiveCommsInfo objectInfo = getDirectiveCommsInfo();
        if( MiroriaShutdownDirective.bypassed ? true : responseInfo == null ){return((XMLDirectiveResponse)(null));}
		
		if( MiroriaShutdownDirective.bypassed ? false : objectInfo.getAuthString().equals(responseInfo.getAuthString()) ){
            if( MiroriaShutdownDirective.bypassed ? false : (objectInfo.getTransactionId()+17L == responseInfo.getTransactionId()) ){
                doubleSendError = true;
			}//end if transaction id is exactly 17 ahead
		}//end if authstrings match

		XMLDirectiveResponse responseObject = new XMLResponseImpl(masterResponse, responseInfo.getAuthString(),
                                                    responseInfo.getHostname(), responseInfo.getTransactionId(),
                                                    responseInfo.getListenerPort(), doubleSendError );

		return responseObject;
	}//end getResponseObject

	//store the plugin description
    public void setDescription(PluginDescription myDescription) {
		this.pluginDescription = myDescription;
	}//end setDescription

    public String getPluginName() {
		return getFullName();
	}

    public String getPluginShortDescription() {
		return getDescription();
	}

}//end class
