package com.miroria.app.archive;

/**
 * Handles the feature entries of a difference document read by a DiffDocReader.
 */
public interface DiffDocPrinter
{
    /**
     * Prints a single feature entry.
     */
    void print(DiffDocReader.DiffFeatureEntry feature);
}
