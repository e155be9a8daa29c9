package com.miroria.api.framework.plugin.plugnplay_module;

/**
 * The Interface defines the block of code that will be scheduled in a thread
 * 某些插件可能需要定期执行，这里因为可以设置
 */
public interface PlugAndPlayDaemonThreadModule extends PlugAndPlayModule {

  /**
   * The method defines the block of code that will be run once
   * in a cycle.
   */
  void processDaemon();

  /**
   * Defines a code block which will be run once when the daemon thread is closed.
   */
  void cleanup();

}
