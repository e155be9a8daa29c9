/*
 * A package-level Color built from red, green and blue components, each in the range 0 to 255.
 */
package com.miroria.app.print;

import java.awt.Color;

class RgbColor extends Color {
    RgbColor(int r, int g, int b) {
        super(r, g, b);
    }
}
