package com.miroria.api.utils;

/**
 * A date format found for a text: its SimpleDateFormat pattern and how sure the guess is
 * (9 or more: unambiguous).
 */
class DateFormatMatch {

  final SDate owner;
  String pattern;
  int rating;

  DateFormatMatch(SDate owner) {
    this.owner = owner;
  }

  boolean isSet() {
    return pattern != null && pattern.length() > 0;
  }
}
