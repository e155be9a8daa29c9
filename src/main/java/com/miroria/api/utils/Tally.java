package com.miroria.api.utils;

/**
 * The count of one value in a Counter.
 */
class Tally {

  final Counter owner;
  int count = 0;

  Tally(Counter owner) {
    this.owner = owner;
  }

  void increment() {
    count++;
  }
}
