package com.miroria.api.framework.plugin.directive;

/**
 * This is the interface to a response message from a directive.
 *
 */

public interface XMLDirectiveResponse
{

    public String   getAuthString();
    public String   getHostname();
    public long     getTransactionId();
    public int      getListenerPort();
    /**
     * returns the string response from the directive.
     * This is often XML, but specific classes may
     * require a pipeline or toString() method
     */
    public String   getResponseString();

    public boolean  isValid();

}
