/*
 * Callback for a named value's new number; ChoiceListener sends selection indexes.
 */
package com.miroria.api.biochemistry;

interface ValueChangeListener {

    void valueChanged(String name, double newValue);
}
