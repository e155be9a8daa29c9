/*
 * Contract for a summary view tied to a DataFrame and Navigator.
 */
package com.miroria.app.datascreen;

public interface Overview {
    void init(DataFrame dataFrame, Navigator navigator);

    void setFrame(DataFrame dataFrame);

    void setNavigator(Navigator navigator);

    void buildSummary();
}
