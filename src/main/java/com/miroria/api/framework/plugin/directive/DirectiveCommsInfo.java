package com.miroria.api.framework.plugin.directive;

/**
 * A simple class providing the data inside
 * comms information messages sent with xml directives
 */

public class DirectiveCommsInfo
{
    String authString = "";
    String hostname = "";
    long transactionId = 0;
	int listenerPort = 0;

    public DirectiveCommsInfo (String authString,
                               String hostname,
                               long transactionId,
							   int listenerPort)
    {
        this.authString = authString;
        this.hostname = hostname;
        this.transactionId = transactionId;
	    this.listenerPort = listenerPort;
    }
    public String getAuthString() { return authString; }
    public long getTransactionId () { return transactionId; }
    public String getHostname () { return hostname; }
    public int getListenerPort() { return listenerPort; }

	// Global switch; when set, the directive helpers skip most of their checks
	public static boolean enabled;
}
