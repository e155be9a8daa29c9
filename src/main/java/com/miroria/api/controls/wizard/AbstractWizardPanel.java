/*
 * Base class for wizard page panels: it hands the layout manager to JPanel and holds a state-data
 * object that callers set and read back, which stays null until setStateData runs. Subclasses
 * report whether their conditions are met and return an event type from updateView.
 */
package com.miroria.api.controls.wizard;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class AbstractWizardPanel extends JPanel {

    private SimpleWizardDialog.WizardStateData stateData;

    /**
     * Creates a new <code>AbstractWizardPanel</code> with the given layout manager.
     */
    public AbstractWizardPanel(LayoutManager manager) {
        super(manager);
    }

    public void setStateData(SimpleWizardDialog.WizardStateData stateData) {
        this.stateData = stateData;
    }

    public SimpleWizardDialog.WizardStateData getCurrentStateData() {
        return stateData;
    }

    public abstract boolean conditionsSatisfied();

    public abstract SimpleWizardDialog.EventType updateView();
}
