/*
 * Holds one string, which is also its toString text.
 */
package com.miroria.app.print;

class TextItem {
    String text;

    TextItem(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
