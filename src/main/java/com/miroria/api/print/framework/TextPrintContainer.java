/*
 * A text component that collects child components through add and prints them as one unit, as
 * TextRow does with its cells.
 */
package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.Writer;

public abstract interface TextPrintContainer
  extends TextPrintComponent
{
  public abstract void add(TextPrintComponent component);
  
  public abstract boolean print(Writer output)
    throws IOException;
}
