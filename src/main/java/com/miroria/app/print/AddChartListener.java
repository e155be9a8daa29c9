/*
 * Asks the user for a name and saves the chart entries currently selected in the ChartSelector as
 * a named chart set. The selection is encoded as one string, the set is stored through
 * ChartSelector.source, and the selector's list is refreshed only when that store succeeds.
 */
package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class AddChartListener implements ActionListener {
    final ChartSelector chartSelector;

    /**
     * Prompt and title for the name dialog, in that order, as used in actionPerformed.
     */
    private static final String strings[] = { decode(""), decode("") };

    // Reverses the XOR masking applied to the embedded strings
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the position modulo 5, so character 7 takes the key of case 2
            // and character 10 that of case 0.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    AddChartListener(ChartSelector selector) {
        this.chartSelector = selector;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String name = JOptionPane.showInputDialog(this.chartSelector, strings[0], strings[1], JOptionPane.QUESTION_MESSAGE);

        // A null name means the dialog was cancelled, and an empty name is ignored, so neither
        // creates a set.
        if (name != null && name.length() > 0) {
            StringBuffer chartList = new StringBuffer();
            boolean createdOk;

            // Builds entries in selection order as "chart,name;chart,name". With no selection the
            // string stays empty and is still stored.
            for (int i = 0; i < this.chartSelector.selectedItems.size(); i++) {
                ChartEntry entry = this.chartSelector.selectedItems.get(i);

                if (chartList.length() > 0) {
                    chartList.append(';');
                }

                chartList.append(entry.chart.getName());
                chartList.append(',');
                chartList.append(entry.chartName);
            }

            // The set is stored first, and the in-memory list grows only on success, so a failed
            // store leaves the selector unchanged.
            createdOk = ChartSelector.source.createChartSet(name, chartList.toString());

            if (createdOk) {
                this.chartSelector.chartSets.add(new ChartSet(name, chartList.toString()));

                // Replaces the list model with every known set.
                this.chartSelector.chartList.setListData(this.chartSelector.chartSets.toArray());
            }

        }
    }

}
