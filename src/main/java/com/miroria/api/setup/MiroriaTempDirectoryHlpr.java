package com.miroria.api.setup;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;

import java.io.File;

/**
 * Helper class which manages the application's temp directories
 *
 * 
 */
public class MiroriaTempDirectoryHlpr extends TempDirectoryHlpr {
    /**
     * The directory to create temp directories.
     */
    static File tempDir = null;

    static {
    	tempDir = AGlobal.getTempDir(); 
    	tempDir.mkdir();
    	
    }

    /**
     * Create a new temporary directory helper and initialize it.
     */
    public MiroriaTempDirectoryHlpr() {
        super(tempDir, MiroriaLicense.getCustomerName());
    }
}
