/*
 * Mutable holder tying a ResultFrame to a row index, an enabled flag and a count. Only owner is
 * final.
 */
package com.miroria.app.query;

class QueryOption {
   final ResultFrame owner;
   int rowIndex;
   boolean enabled;
   int count;

   QueryOption(ResultFrame owner, int rowIndex, boolean enabled, int count) {
      this.owner = owner;
      this.rowIndex = rowIndex;
      this.enabled = enabled;
      this.count = count;
   }
}
