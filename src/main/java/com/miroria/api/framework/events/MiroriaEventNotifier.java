package com.miroria.api.framework.events;

/**
 * 
 * Base Interface for all classes that want to provide the functionality to alert listeners regarding internal changes
 *
 */
public interface MiroriaEventNotifier {

}
