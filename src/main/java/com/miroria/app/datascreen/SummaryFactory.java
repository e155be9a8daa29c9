/*
 * Creates and initialises an Overview, using the loader set through setLoader if there is one and
 * a Summary otherwise; any exception is reported and null returned.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.ErrorReport;

public class SummaryFactory {
    private static SummaryLoader loader = null;

    public static void setLoader(SummaryLoader loader) {
        SummaryFactory.loader = loader;
    }

    public static Overview createSummary(DataFrame df, Navigator nav) {
        try {
            Overview instance = loader == null ? new Summary() : loader.createSummary();
            instance.init(df, nav);
            return instance;
        }
        catch (Exception e) {
            ErrorReport.process(e);
            return null;
        }
    }
}
