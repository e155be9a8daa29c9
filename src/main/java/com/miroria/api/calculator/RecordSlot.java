package com.miroria.api.calculator;

/**
 * The position of a record of a child table: the index of its parent record and its own index.
 */
class RecordSlot {

  final SerialBhCG owner;
  final int parentIndex;
  final int childIndex;

  RecordSlot(SerialBhCG owner, int parentIndex, int childIndex) {
    this.owner = owner;
    this.parentIndex = parentIndex;
    this.childIndex = childIndex;
  }
}
