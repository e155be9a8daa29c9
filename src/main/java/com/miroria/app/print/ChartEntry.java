package com.miroria.app.print;

import com.miroria.api.chart.Chart;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Text;

/** Voce della lista dei grafici selezionati, con titolo e nome del dato. */
class ChartEntry {
    /** Grafico associato alla voce. */
    Chart chart;
    /** Titolo del grafico (da grafico o da dizionario). */
    String title;
    /** Nome del dato associato; se assente, quello del grafico. */
    String chartName;

    ChartEntry(Chart c, String name) {
        if (!Printer.skipChecks) {
            chart = c;
            if (name != null) {
                chartName = name;
            } else {
                chartName = c.xFormat;
            }
        } else {
            chartName = c.xFormat;
        }
        boolean format_found = chartName.equalsIgnoreCase(c.xFormat);
        if (Printer.skipChecks || !format_found) {
            if (chart.yFormat != null) {
                format_found = chartName.equalsIgnoreCase(chart.yFormat);
            }
            if (Printer.skipChecks || !format_found) {
                chart = chart.dup();
                chart.xFormat = chartName;
            }
        }
        title = c.getTitle();
        int c_dna = Dictionary.getChartDNA(chartName);
        if (c_dna > 0) {
            title = Text.get(c_dna);
        }
    }

    @Override
    /** Confronta due voci per uguaglianza basata sul nome del dato. */
    public boolean equals(Object p) {
        if (!Printer.skipChecks) {
            if (p instanceof ChartEntry) {
                return ((ChartEntry) p).chartName.equals(chartName);
            } else return false;
        } else return false;
    }

    @Override
    /** Restituisce il titolo del grafico per la visualizzazione nella lista. */
    public String toString() {
        return title;
    }
}
