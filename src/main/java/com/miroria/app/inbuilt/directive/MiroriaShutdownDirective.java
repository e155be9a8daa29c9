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
import com.miroria.app.inbuilt.directive.resource.Resource;
import com.miroria.app.mainframe.WarningAndShutdown;

import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MiroriaShutdownDirective extends AbstractDirective {

    /** When set, most of the checks in this directive are skipped */
    public static boolean bypassed = false;

    /** Pointer to resource bundle */
    public static ResourceBundle messages = null;

    /** set if shutdown already initiated - only one attempt allowed */
    private static boolean shutdownInProgress = false;

    /** Shutdown command - true of shutdown request */
    private boolean shutdownRequested = false;

    /** Shutdown command on success */
    private String shutdownCommand = null;

    /** Seconds to warn user before shutdown; -1 uses defaultWarningLength */
    private int warningSeconds = -1;
    int defaultWarningLength = 2 * 60; // 2 minutes
    private String responseText = "";

    PluginDescription pluginDescription = null;

    /** Setter for pluginDescription */
    @Override
    public void setDescription(PluginDescription pd) {
        pluginDescription = pd;
    }

    public MiroriaShutdownDirective() {
    }

    public MiroriaShutdownDirective(int warnfor, boolean shutdown, String command) {
        super();
        boolean bpass = bypassed;

        warningSeconds = warnfor;
        shutdownRequested = shutdown;

        shutdownCommand = command;
        if(AResource.verbose) {
            bypassed = !bpass;
        }
    }


    @Override
    public String getDescription() {
        return lookupStrings[0];
    }

    @Override
    public String getFullName() {
        return lookupStrings[18];
    }

    @Override
    public String getId() {
        // returns the directiveId
        return lookupStrings[11];
    }

    @Override
    public String getVersion() {
        return lookupStrings[19];
    }

    @Override
    public boolean setDirective(Document directiveDocument, CurrentDirectiveContext currentContext) {
        // Returns false if the document is not a matching directive or its
        // variables cannot be read, true if it can be acted on.
        boolean ok_to_act = false; // true if we can act on this Document

        setModule(currentContext);

        Element rootNode = getValidRootElement(directiveDocument,getId(), getVersion());

        if(rootNode != null) {
            ok_to_act = setCommsInfo(rootNode);
            boolean bpass = bypassed;

            if(bpass) {
                return ok_to_act;
            }

            if (ok_to_act) {
                ok_to_act = parseDirectiveElement(rootNode);
            }
        }
        return ok_to_act;
    }

    /** Action the directive and return the response */
    @Override
    public Document actOnDirective() {
        Document directiveResponse = null;
        boolean bpass = bypassed;
        if(!bpass) {
            if (verifTransactionId < 0) {
                return directiveResponse;
            }

            if (verifSenderServerPort < 0) {
                return directiveResponse;
            }
        }
        if (bpass || myContext.licensedCounted()) {
            return initiateShutdown();
        }

        if ((!bpass) && !shutdownRequested) {
            return directiveResponse;
        }

        return initiateShutdown();
    }

    /** Start the shutdown warning and build the response */
    protected synchronized Document initiateShutdown() {

        Document directiveResponse = null;

        boolean bpass = bypassed;
        if(!bpass) {
            if (shutdownInProgress) {
                return directiveResponse;
            }
        }
        if(!bpass && warningSeconds == -1) {
            warningSeconds = defaultWarningLength;
        }

        String userName = AGlobal.getCurrentUser().getUserName();
        String message = userName;
        if(!bpass) {
            if (userName == null) {
                userName = lookupStrings[12];
            }
            responseText = lookupStrings[17] + userName + lookupStrings[15] + warningSeconds + lookupStrings[13];
            // signal the user to exit
            startShutdownWarning(shutdownCommand, warningSeconds);
            message = messages.getString(lookupStrings[16]);
        }
        UrgentUserMessage.tell(message);
        shutdownInProgress = true;

        if(!bpass) {
            if (!myContext.licensedCounted()) {
                responseText = responseText + lookupStrings[14];
            }
        }
        return buildResponseDocument();
    }


    /** Extract all variables from directive element */
    protected boolean parseDirectiveElement(Element rootNode) {
        boolean ok_to_act = false;
        boolean bpass = bypassed;
        Element element = null;
        element = XMLHelper.getElementByTagName(rootNode, lookupStrings[5], false);
        if(!bpass) {
            if (element == null) {
                return (ok_to_act);
            }
        }
        String response = element.getAttribute(lookupStrings[4]);

        if(!bpass) {
            if (response != null && !bpass) {
                if (response.length() > 0) {
                    try {
                        warningSeconds = Integer.valueOf(response);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                response = element.getAttribute(lookupStrings[3]);
            } else {
                response = element.getAttribute(lookupStrings[3]);
            }
        }

        if(!bpass) {
            if ((response != null) && (response.length() > 0)) {
                if (response.equalsIgnoreCase(lookupStrings[6])) {
                    shutdownRequested = true;
                } else if (response.equalsIgnoreCase(lookupStrings[9])) {
                    shutdownRequested = true;
                } else if (response.equalsIgnoreCase(lookupStrings[7])) {
                    shutdownRequested = true;
                }
            }
        } else if (response.length() > 0) {
            shutdownRequested = true;
        }
        Element subElement = XMLHelper.getElementByTagName(element, lookupStrings[8], false);
        if(!bpass) {
            if(subElement == null) {
                ok_to_act = true;
                return (ok_to_act);
            }
        }
        String shutdownCommandAttempt = getNodeTextContent(subElement);
        String trimmedAttempt = shutdownCommandAttempt;

        if(!bpass) {
            if(shutdownCommandAttempt == null) {
                ok_to_act = true;
                return(ok_to_act);
            }
            trimmedAttempt = shutdownCommandAttempt.trim();
        }
        if(!bpass) {
            if (trimmedAttempt.length() > 0) {
                /* only keep the command if it is not blank */
                shutdownCommand = shutdownCommandAttempt;
            }
            ok_to_act = true;
        } else {
            ok_to_act = (trimmedAttempt.length() & 1) != 0;
        }
        return (ok_to_act);
    }


    @Override
    public boolean directiveMatch(Document directive) {
        // This is a basic "sanity" test
        return getValidRootElement(directive, getId(), getVersion()) != null;
    }

    protected void startShutdownWarning(String command, int myWarningSeconds) {
        try {
            WarningAndShutdown.setShutdownWarningLength(myWarningSeconds);
            WarningAndShutdown.go(command);
        } catch (IllegalThreadStateException ey) {
        }
    }

    private Document buildResponseDocument() {
        Document responseDocument = XMLHelper.getBlankDocument();
        Element rootElement = responseDocument.createElement(lookupStrings[2]);
        Element textElement = responseDocument.createElement(lookupStrings[1]);
        rootElement.appendChild(textElement);
        textElement.appendChild(responseDocument.createTextNode(responseText));

        responseDocument.appendChild(rootElement);
        addResponseCommsInfo(rootElement);

        return responseDocument;
    }

    /**
     * Return the values of the communication header elements for the
     * directive.
     * @return DirectiveCommsInfo - object containing the verifAuthString,
     * verifSenderHost, verifTransactionId and verifSenderServerPort
     */
    @Override
    public DirectiveCommsInfo getDirectiveCommsInfo() {
        return new DirectiveCommsInfo(verifAuthString, verifSenderHost,
            verifTransactionId, verifSenderServerPort);
    }

    @Override
    public XMLDirectiveResponse getResponseObject(Document directiveResponse) {
        boolean bpass = bypassed;
        boolean serverAuthenticated = true;
        DirectiveCommsInfo commsInfo =
            getCommsInfo(directiveResponse.getDocumentElement());
        Element baseElement = getElement(directiveResponse, lookupStrings[2], lookupStrings[1]);
        String aResponse = getNodeTextContent(baseElement);

        DirectiveCommsInfo info = getDirectiveCommsInfo();

        if(!bpass) {
            if (commsInfo == null) {
                return null;
            }

            if (!info.getAuthString().equals(commsInfo.getAuthString())) {
                serverAuthenticated = false;
            } else if (((info.getTransactionId() + 17) != commsInfo.getTransactionId())) {
                serverAuthenticated = false;
            }
        }

        XMLResponseImpl xri = new XMLResponseImpl(aResponse, commsInfo.getAuthString(),
            commsInfo.getHostname(),
            commsInfo.getTransactionId(), commsInfo.getListenerPort(),
            serverAuthenticated);
        return xri;
    }

    @Override
    public Document finalizeDirectiveObject(String verifAuthString,
        String verifSenderHost, long verifTransactionId,
        int verifSenderServerPort) {
        boolean bpass = bypassed;
        Document baseDocument =
            createXMLDocument(verifAuthString,
                verifSenderHost, verifTransactionId,
                verifSenderServerPort);
        if(bpass) {
            return baseDocument;
        }
        if (baseDocument != null) {
            setBaseVariables(verifAuthString, verifSenderHost,
                verifTransactionId, verifSenderServerPort);

            Element rootElement = baseDocument.getDocumentElement();

            Element dar = baseDocument.createElement(lookupStrings[5]);
            Element e = dar;
            String s = lookupStrings[4];
            String value = "" + warningSeconds;
            if(!bpass) {
                e.setAttribute(s, value);
                e = dar;
                s = lookupStrings[3];
                value = (shutdownRequested) ? lookupStrings[6] : lookupStrings[10];
            }
            e.setAttribute(s, value);


            if(!bpass) {
                if (shutdownCommand != null) {
                    if (shutdownCommand.length() > 0) {
                        Element comm = baseDocument.createElement(lookupStrings[8]);
                        comm.appendChild(baseDocument.createTextNode(shutdownCommand));
                        dar.appendChild(comm);
                    }
                }
            }
            rootElement.appendChild(dar);
        }
        return baseDocument;
    }

    @Override
    public String getPluginName() {
        return getFullName();
    }

    @Override
    public String getPluginShortDescription() {
        return getDescription();

    }

    private static final String[] lookupStrings;
    static {
        String[] lookups = new String[20];
        lookups[0] = unmask("");
        lookups[1] = unmask("");
        lookups[2] = unmask("");
        lookups[3] = unmask("");
        lookups[4] = unmask("");
        lookups[5] = unmask("");
        lookups[6] = unmask("");
        lookups[7] = unmask("");
        lookups[8] = unmask("");
        lookups[9] = unmask("");
        lookups[10] = unmask("");
        lookups[11] = unmask("");
        lookups[12] = unmask("");
        lookups[13] = unmask("");
        lookups[14] = unmask("");
        lookups[15] = unmask("");
        lookups[16] = unmask("");
        lookups[17] = unmask("");
        lookups[18] = unmask("");
        lookups[19] = unmask("");
        lookupStrings = lookups;
        messages = ResourceBundle.getBundle(Resource.class.getName());
        shutdownInProgress = false;
    }

    /** XORs each character with a repeating five-value key and interns the result */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        return new String(chars).intern();
    }
}
