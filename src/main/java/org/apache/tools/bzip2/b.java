package org.apache.tools.bzip2;

/**
 * A simple structure holding three int values.
 */
class b {
    int a;
    int b;
    int c;

    private b () {
    }

    b (final a tag) {
        this ();
    }
}
