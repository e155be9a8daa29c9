package org.telralin;

/**
 * The estimate of one analyte (name) for a pregnancy: its multiple of the median (value), the dose it was computed from,
 * the gestation in weeks, and whether it appears in the report.
 */
class Estimate {

    final String name;
    double value;
    final double dose;
    final double weeks;
    final boolean reported;

    Estimate(String name, double value, double dose, double weeks, boolean reported) {
        this.name = name;
        this.value = value;
        this.dose = dose;
        this.weeks = weeks;
        this.reported = reported;
    }

    /** Corrects the value by a factor of the laboratory. */
    void adjust(double factor) {
        value /= factor;
    }
}
