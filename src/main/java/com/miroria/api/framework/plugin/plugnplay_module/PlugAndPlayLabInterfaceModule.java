package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.Configurable;
import com.miroria.api.framework.LabInterface;

public interface PlugAndPlayLabInterfaceModule extends PlugAndPlayModule {

  /**
   * Provides an instance of the lab interface proper
   */
  LabInterface labInterfaceInstance();

  /**
   * Provides a configurator instance
   */
  Configurable getConfigurator();
}
