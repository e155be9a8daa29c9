/*
 * Plain holder for a label, a path, a ratio and a note, with package-level fields and no
 * behaviour.
 */
package com.miroria.app.interfaces.kryptor;

class AnalyzerSettings {
    String label;

    String path;

    double ratio;

    String note;
}
