package com.miroria.api.datascreen.source;

/** What the data screens read from where the program keeps its data. */
public interface DataScreenSource {

    /** Whether the data source holds the screens of the module (its case-type set) itself. */
    boolean isModuleEmbedded(String module);
}
