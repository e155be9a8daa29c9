package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.HostSystem;

/**
 * Interface to be implemented into the main Interface window module 为main类创建plugin声明
 */
public interface PlugAndPlayHostSystemModule extends PlugAndPlayModule, HostSystem {

  /**
   * setModule passes the context through which any plugin can control the host
   * application. The detail concept is outlined in {@link CurrentHostSystemContext}.
   *
   * @param systemContext A host system context
   */
  void setModule(CurrentHostSystemContext systemContext);

}
