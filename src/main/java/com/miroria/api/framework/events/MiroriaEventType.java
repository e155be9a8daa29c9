package com.miroria.api.framework.events;

/**
 * 
 * All Event Types in the Framework should inherit from this interface
 *
 */
public interface MiroriaEventType {

}
