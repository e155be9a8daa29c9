package com.miroria.api.controls.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A wizard over a fixed list of {@link AbstractWizardPanel}s sharing one
 * {@link WizardStateData}: Next is enabled while the current panel's conditions are satisfied,
 * and each panel's updateView says how the wizard goes on.
 */
public class SimpleWizardDialog extends JDialog {

    /** What a panel asks of the wizard when it is shown or its state changes. */
    public enum EventType {
        NONE, NEXT, BACK, FINISH, CANCEL
    }

    /** The values that the panels of one wizard share. */
    public static class WizardStateData extends HashMap<String, Object> {
        private static final long serialVersionUID = 1L;
    }

    private final List<AbstractWizardPanel> panels;
    private final WizardStateData data = new WizardStateData();
    private final JPanel content = new JPanel(new BorderLayout());
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton cancel = new JButton("Cancel");
    private int index = 0;
    private boolean finished = false;

    public SimpleWizardDialog(JFrame owner, String title, List<AbstractWizardPanel> panels) {
        super(owner, title, true);
        this.panels = panels;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(cancel);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        back.addActionListener(e -> go(index - 1));
        next.addActionListener(e -> {
            if (panels.get(index).conditionsSatisfied()) go(index + 1);
        });
        cancel.addActionListener(e -> dispose());
        for (AbstractWizardPanel p : panels) p.setStateData(data);
        go(0);
    }

    private void go(int i) {
        if (i >= panels.size()) {
            finished = true;
            dispose();
            return;
        }
        if (i < 0) return;
        index = i;
        AbstractWizardPanel panel = panels.get(i);
        content.removeAll();
        content.add(panel, BorderLayout.CENTER);
        content.revalidate();
        content.repaint();
        updateButtons();
        EventType event = panel.updateView();
        if (event == EventType.NEXT) go(i + 1);
        else if (event == EventType.BACK) go(i - 1);
        else if (event == EventType.FINISH) go(panels.size());
        else if (event == EventType.CANCEL) dispose();
    }

    /** Sets Back and Next from the position and the current panel's conditions. */
    public void updateButtons() {
        back.setEnabled(index > 0);
        next.setEnabled(panels.get(index).conditionsSatisfied());
        next.setText(index == panels.size() - 1 ? "Finish" : "Next >");
    }

    public WizardStateData getStateData() {
        return data;
    }

    public boolean isFinished() {
        return finished;
    }
}
