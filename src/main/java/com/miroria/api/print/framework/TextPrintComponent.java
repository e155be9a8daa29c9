/*
 * A component that writes itself as plain text; TextRow takes true as meaning it printed.
 */
package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.Writer;

public interface TextPrintComponent
{
  boolean print(Writer output) throws IOException;
}
