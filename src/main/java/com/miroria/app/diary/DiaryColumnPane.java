/*
 * Lays out one column per clinic in a grid inside a scroll pane whose column header is a second
 * grid of titled headers, so titles and headers stay at the top while the columns scroll
 * vertically. Callers first call setColumns, which rebuilds the scroll pane, then call addColumn
 * once per column in order. The selected column lives in a SingleSelectionModel whose change
 * listener is a TabChangeListener; pressing a title or a column body sets it.
 */
package com.miroria.app.diary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingConstants;

/** The diary view with the clinics side by side, each column with its title and header; a click selects a column. */
class DiaryColumnPane extends JComponent {
    SingleSelectionModel selectionModel = new DefaultSingleSelectionModel();
    private final JPanel columnPanel = new JPanel();
    private final JPanel headerPanel = new JPanel();
    private final List<JLabel> titles = new ArrayList<>();
    /**
     * When false, the vertical scroll bar is never shown.
     */
    private final boolean scrolling;

    DiaryColumnPane(boolean scrolling) {
        this.scrolling = scrolling;
        setLayout(new BorderLayout());
        selectionModel.addChangeListener(new TabChangeListener(this));
    }

    SingleSelectionModel getModel() {
        return selectionModel;
    }

    void setColumns(int count) {
        removeAllColumns();
        // A count below 1 still gives a one-column grid.
        columnPanel.setLayout(new GridLayout(1, Math.max(count, 1)));
        headerPanel.setLayout(new GridLayout(1, Math.max(count, 1)));
    }

    void addColumn(String title, JComponent component, JComponent header) {
        // Columns are numbered in the order they are added, and each mouse listener keeps its own
        // index.
        int index = titles.size();
        JLabel label = new JLabel(title, SwingConstants.CENTER);
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEtchedBorder());
        titles.add(label);
        JPanel top = new JPanel(new BorderLayout());
        top.add(label, BorderLayout.NORTH);
        top.add(header, BorderLayout.CENTER);
        headerPanel.add(top);
        columnPanel.add(component);
        MouseAdapter select = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                setSelectedIndex(index);
            }
        };
        label.addMouseListener(select);
        component.addMouseListener(select);
        // removeAllColumns cleared the selection, so the first column added becomes the selected
        // one.
        if (index == 0) {
            setSelectedIndex(0);
        }
        revalidate();
    }

    void removeAllColumns() {
        titles.clear();
        columnPanel.removeAll();
        headerPanel.removeAll();
        // The old scroll pane is dropped, and a new one wraps the same, now empty, panels.
        removeAll();
        JScrollPane scroll = new JScrollPane(columnPanel);
        scroll.setColumnHeaderView(headerPanel);
        if (!scrolling) {
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
        add(scroll, BorderLayout.CENTER);
        selectionModel.clearSelection();
    }

    int getSelectedIndex() {
        return selectionModel.getSelectedIndex();
    }

    void setSelectedIndex(int index) {
        selectionModel.setSelectedIndex(index);
    }

    /** Marks the title of the selected column. */
    void highlightColumn(int index) {
        for (int column = 0; column < titles.size(); column++) {
            // For index 1 of three columns, title 1 turns white and titles 0 and 2 take the pane's
            // background; index -1 leaves none white.
            titles.get(column).setBackground(column == index ? Color.white : getBackground());
        }
    }
}
