package com.miroria.api.print.framework;

/**
 * Marks the print objects whose size may be changed in the editable preview.
 */
public interface PFResizable {
}
