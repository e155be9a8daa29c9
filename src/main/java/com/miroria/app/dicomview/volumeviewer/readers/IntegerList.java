/*
 * Collects int values in order into a growable list of boxed Integers.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import java.util.ArrayList;

class IntegerList {
    ArrayList<Integer> values = new ArrayList<>();

    void addValue(int value) {
        values.add(value);
    }
}
