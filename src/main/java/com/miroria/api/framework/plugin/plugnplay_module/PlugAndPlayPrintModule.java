package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.CurrentContext;

/**
 * 为主程序实现打印模块
 */
public interface PlugAndPlayPrintModule extends PlugAndPlayModule {

  /**
   * set an internal field for receiving a record
   *
   * @param recordTree the record passed to the module for printing
   */
  void setRecordTree(RecordTree recordTree);

  /**
   * Begins the report process.
   */
  void beginReportProcess();

  /**
   * Gives the plug n play print module access to details about the current host system context
   *
   * @param systemContext 从中获取设置相关方法
   */
  void setModule(CurrentContext systemContext);

}
