/*
 * Pairs a database id with its display name, and toString returns the name so that table cells
 * show it.
 */
package com.miroria.app.query;

class NamedIdItem {
  int id;
  String name;
  final QueryItem owner;

  NamedIdItem(QueryItem queryItem, int id, String name) {
    owner = queryItem;
    this.id = id;
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
