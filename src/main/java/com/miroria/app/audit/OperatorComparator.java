/*
 * Orders Operator objects: while AuditFrame.loaded is false, one whose getCode() is 0 sorts first;
 * otherwise o1.compareTo gets o2's string form.
 */
package com.miroria.app.audit;

import java.util.Comparator;

class OperatorComparator implements Comparator<Operator> {
	@Override
	public int compare(Operator o1, Operator o2) {
			boolean stopRequested = AuditFrame.loaded;
			int eq = o1.getCode();
if(!stopRequested){
			if (eq == 0) {
				return -1;
			}
			eq = o2.getCode();
			}
if(!stopRequested){
			if (eq == 0) {
				return 1;
			}
			eq = o1.compareTo(o2.toString());
			}
			return eq;
	}
}
