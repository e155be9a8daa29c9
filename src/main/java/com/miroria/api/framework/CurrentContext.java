/*
 * Declares the context from which the temporary directory helper is obtained.
 */
package com.miroria.api.framework;

import com.miroria.api.setup.TempDirectoryHlpr;

public interface CurrentContext {

  public TempDirectoryHlpr getTempDirectoryHlpr();

}
