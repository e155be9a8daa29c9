package com.miroria.api.utils.oldlicense;

/**
 * An expiry date of an old-style licence key, or no date (never expires). The key's feature
 * field is kept in the same three numbers, as given (raw).
 */
class ExpDate {

  /** Debug switch of the key decoder; 0 in normal use. */
  static int flag = 0;

  private final int year;
  private final int month;
  private final int day;
  private final boolean defined;

  ExpDate() {
    this(0, 0, 0, false);
  }

  ExpDate(int year, int month, int day) {
    this(year, month, day, true);
  }

  ExpDate(int year, int month, int day, boolean defined) {
    this.year = year;
    this.month = month;
    this.day = day;
    this.defined = defined;
  }

  int year() {
    return year;
  }

  int month() {
    return month;
  }

  int day() {
    return day;
  }

  boolean isDefined() {
    return defined;
  }
}
