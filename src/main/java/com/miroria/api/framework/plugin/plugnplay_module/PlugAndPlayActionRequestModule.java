package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.xml.comms.PayloadManager;

/**
 * The interface defines a basic set of methods to allow various plugins access to perform system
 * requests on the client side.
 */
public interface PlugAndPlayActionRequestModule extends PlugAndPlayModule {

  /**
   * Perform a system request against the client system.
   *
   * @param request - the request to perform.
   *
   * @return - the response
   * @throws Exception thrown if the request cannot be processed
   */
  PayloadManager.PayloadDetails doActionRequest(PayloadManager.PayloadDetails request)
      throws Exception;

}
