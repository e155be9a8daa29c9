/*
 * One loaded rule: a field name, its weight, its required flags and its target names.
 */
package org.talrilia;

import java.util.ArrayList;

class RuleEntry {
  String name;

  double weight;

  ArrayList<String> names = new ArrayList<String>();

  ArrayList<String> targets = new ArrayList<String>();
}
