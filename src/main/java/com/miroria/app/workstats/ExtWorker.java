package com.miroria.app.workstats;

import java.io.File;

/**
 * A job of the external audit that writes its own output file instead of a query's rows.
 * ExternalAudit creates it by the class name given in the job file.
 */
public interface ExtWorker
{
    /** @return the extension of the file the worker writes */
    String getFileType();

    /**
     * Starts writing the output into the given file.
     * @return <code>true</code> if the work was started
     */
    boolean run(File file);

    /** @return <code>true</code> once the output file is written */
    boolean isComplete();
}
