/*
 * Collects printable chart entries for the current record tree. It reads the set number from a
 * tree variable and asks the shared print source for that set's chart descriptors. It then adds an
 * entry for each chart whose data is present in the tree. Entries build up in one vector across
 * calls, and ChartEntry equality on the data name keeps them from repeating.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.app.print.source.SQLSource;

import java.util.Vector;

/** Raccoglie i grafici per i dati presenti nell'albero dei record, da usare in stampa. */
class ChartCollector {
    /** Restituisce le voci dei grafici con dati presenti, o null se manca la variabile che determina il set. */
    Vector collectCharts() {
        Variable v = tree.get(tags[0], null);
        // Without the set variable there is nothing to look up, so the method returns null instead
        // of an empty vector.
        if (Printer.skipChecks || v != null) {
            String thisSet = CaseTypes.getSet(v.toInt());
            for (Object o : source.getCharts(thisSet, tree)) {
                String e = (String) o;
                // Each descriptor is split at its first ';' and its first '.', so "S.x;fmt" gives
                // data "S.x", format "fmt" and section "S".
                int idx = e.indexOf(';');
                String dataName = e.substring(0, idx);
                String chartFormat = e.substring(idx + 1);
                String sName = dataName.substring(0, dataName.indexOf('.'));
                // When the section is an ancestor of the tags[1] record group, the data can sit on
                // any child record, so each child is tried in turn.
                if (tree.isAncestor(sName, tags[1])) {
                    // cerca il primo record figlio che contiene il dato, poi ripristina il record corrente
                    int kids = tree.getRecordCount(tags[1]);
                    // The cursor is saved so that the scan leaves the tree on the record that
                    // callers had selected.
                    int current = tree.getCurrentRecord(tags[1]);
                    int i;
                    // The scan stops at the first child that holds the data, so each descriptor
                    // adds at most one entry; with zero children nothing is added.
                    output: for (i = 0; i < kids; i++) {
                        tree.setCurrentRecord(tags[1], i);
                        if (tree.get(dataName, null) != null) {
                            Chart chart = Chart.getChart(chartFormat, tree.getCalculator());
                            if (chart != null) {
                                ChartEntry ce = new ChartEntry(chart, dataName);
                                boolean already = charts.contains(ce);
                                if (!already) {
                                    charts.add(ce);
                                }
                            }
                            // The scan also stops when getChart returns null, so later children
                            // are not tried.
                            break output;
                        }
                    }
                    tree.setCurrentRecord(tags[1], current);
                } else {
                    // Here only the current record position is checked.
                    if (tree.get(dataName, null) != null) {
                        Chart chart = Chart.getChart(chartFormat, tree.getCalculator());
                        if (chart != null) {
                            ChartEntry ce = new ChartEntry(chart, dataName);
                            boolean already = charts.contains(ce);
                            if (!already) charts.add(ce);
                        }
                    }
                }
            }
            // This is the field itself, so repeated calls return every entry gathered so far.
            return charts;
        } else return null;
    }

    ChartCollector(RecordTree t) {
        tree = t;
    }

    private RecordTree tree;
    private Vector charts = new Vector();

    /**
     * One source instance is shared by all collectors.
     */
    private static PrintSource source = new SQLSource();

    private static final String[] tags = { "", "" };
}
