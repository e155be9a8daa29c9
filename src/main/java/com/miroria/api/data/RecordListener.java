/*
 * Callback interface receiving an XPath string and a count.
 */
package com.miroria.api.data;

public interface RecordListener {
    void recordSelectionChanged(String xpath, int count);
}
