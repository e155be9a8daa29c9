package com.miroria.api.framework.plugin.directive;

import com.miroria.api.framework.CurrentContext;

public interface CurrentDirectiveContext extends CurrentContext
{
	/**
	 * @return the port this context is listening on
	 */
    public int getListeningPort();
	
    boolean licensedCounted();

    String getAuthenticationString();
	
}
