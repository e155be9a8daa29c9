package com.miroria.app.setup;

/**
 * One editable property: its display label, lookup key, default, current value and type name, tied
 * to its owning editor.
 */
class PropertyEntry {
    final PropertyEditor editor;
    String label;
    String key;
    String defaultValue;
    String value;
    String type;

    PropertyEntry(PropertyEditor propedit) {
        editor = propedit;
    }
}
