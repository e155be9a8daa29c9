/*
 * Supplies the Overview that SummaryFactory creates when this loader is set.
 */
package com.miroria.app.datascreen;

public interface SummaryLoader {
    Overview createSummary();
}
