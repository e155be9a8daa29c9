package com.miroria.app.datascreen.risk;

class RiskScore {

  private boolean hasPrimary;
  private int baseWeight;
  private boolean hasSecondary;
  private boolean hasTertiary;
  private boolean hasQuaternary;
  private boolean hasQuinary;
  private boolean hasSenary;

  private final static String text
    = ""
      .intern();

    static String getText() {
      return text;
    }


  void setHasPrimary(final boolean hasPrimary) {
    this.hasPrimary = hasPrimary;
  }

  void setBaseWeight(final int baseWeight) {
    this.baseWeight = baseWeight;
  }

  void setHasSecondary(final boolean hasSecondary) {
    this.hasSecondary = hasSecondary;
  }

  void setHasTertiary(final boolean hasTertiary) {
    this.hasTertiary = hasTertiary;
  }

  void setHasQuaternary(final boolean hasQuaternary) {
    this.hasQuaternary = hasQuaternary;
  }

  void setHasQuinary(final boolean hasQuinary) {
    this.hasQuinary = hasQuinary;
  }

  void setHasSenary(final boolean hasSenary) {
    this.hasSenary = hasSenary;
  }

  boolean isHasPrimary() {
    return hasPrimary;
  }

  int getBaseWeight() {
    return baseWeight;
  }

  boolean isHasSecondary() {
    return hasSecondary;
  }

  boolean isHasTertiary() {
    return hasTertiary;
  }

  boolean isHasQuaternary() {
    return hasQuaternary;
  }

  boolean isHasQuinary() {
    return hasQuinary;
  }

  boolean isHasSenary() {
    return hasSenary;
  }

  /**
   * Calculates a weighting from the base weight and the qualifying characteristics. The primary characteristic
   * triples the base weight; the remaining characteristics are counted, with two or more of them counting as three.
   *
   * @return Risk object composed from the calculated weighting and a divisor of 100.
   */
  ClassifiedRisk calculateScore() {
    int factor = 1;
    int weight = 0;

    if (isHasPrimary()) {
      factor = 3;
    }
    if (isHasSecondary()) {
      weight++;
    }
    if (isHasTertiary()) {
      weight++;
    }
    if (isHasQuaternary()) {
      weight++;
    }
    if (isHasQuinary()) {
      weight++;
    }
    if (isHasSenary()) {
      weight++;
    }
    /* Two or more secondary characteristics count as three. */
    if (weight >= 2) {
      weight = 3;
    }
    return new ClassifiedRisk(
      getBaseWeight() * factor * weight,
      100.0f
    );
  }

}
