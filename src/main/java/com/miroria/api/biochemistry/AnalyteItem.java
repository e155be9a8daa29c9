/*
 * Combo-box entry that shows label and carries key as the selected partner.
 */
package com.miroria.api.biochemistry;

class AnalyteItem {

    String label;
    String key;


    private final Editor editor;


    AnalyteItem(Editor editor) {
        this.editor = editor;
    }


    @Override
    public String toString() { return label; }
}
