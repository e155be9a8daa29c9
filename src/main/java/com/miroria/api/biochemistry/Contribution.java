package com.miroria.api.biochemistry;

/**
 * The measured value of one analyte in a risk calculation: its multiple of the median (value), the gestation in
 * weeks it was measured at (quantity), and whether it takes part.
 */
class Contribution {

    final String name;
    final double value;
    final double quantity;
    final boolean active;

    Contribution(String name, double value, double quantity, boolean active) {
        this.name = name;
        this.value = value;
        this.quantity = quantity;
        this.active = active;
    }
}
