package com.miroria.api.framework.plugin.directive;

import com.miroria.api.framework.plugin.MiroriaPlugin;

import org.w3c.dom.Document;

/**
 * This is the interface a class should implement to "process"
 * XML directive messages.
 *
 * NOTE: Create new classes implementing the XMLDirective that fully
 * implement what is needed. You can take advantage of object reuse
 * by extending AbstractDirective
 *
 */

public interface XMLDirective extends MiroriaPlugin
{
    /**
     * Should the module have a full name that differs from
     * getID()?  If so code it here
     * otherwise just implement as a null or direct mapping to ID
     */
    public String   getFullName();

    public String   getDescription();

    /**
     * @param directive A process directive XMLDirective message
     */
    public boolean	setDirective(Document directive, CurrentDirectiveContext persistContext);

    /**
     * @return A response XMLDirective message
     */
    public Document	actOnDirective();

    /**
     * returns true if this XMLDirective is meant to be acted upon
     * by this directive
     */
    public boolean	directiveMatch(Document directive);

    public DirectiveCommsInfo getDirectiveCommsInfo();

    /**
     *   Builds the response object for a response document
     */
    public XMLDirectiveResponse getResponseObject(Document directive);

    /**
     *   The directive is finalized prior to being sent
     */
    public Document finalizeDirectiveObject (String authString,
										     String hostname,
										     long transactionId,
                                             int port);

}
