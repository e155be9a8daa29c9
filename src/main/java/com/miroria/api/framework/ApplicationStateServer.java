package com.miroria.api.framework;

/**
 * ApplicationStateServer is a singleton being a subclass of HashMap, thus it provides all the functionality
 * of a HashMap; use getAppStateServer() to obtain the singleton instance.
 */

public class ApplicationStateServer extends java.util.HashMap<String, Object> {
    private ApplicationStateServer() {}
    /**
     * Returns the singleton ApplicationStateServer
     */
     public static ApplicationStateServer getAppStateServer() {
	ApplicationStateServer appStateServer = ApplicationStateServer.instance;
	if(!AbstractHostSystem.enabled) {
	    if(appStateServer == null) {
		instance = new ApplicationStateServer();
	    }
	    appStateServer = instance;
	}
	return appStateServer;
     }
    
    private static ApplicationStateServer instance = null;
}
