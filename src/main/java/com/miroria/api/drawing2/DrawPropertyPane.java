/*
 * A panel that stacks property controls in a CenteredStackLayout inside a 4-unit empty border. It
 * keeps the controls in an ordered list, adds each control's component hidden, and runs an action
 * over every control in turn. showProperties uses this to let a ShowPropertiesAction update each
 * control from a PropertySet.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.IProperty.IControl;
import com.miroria.api.drawing2.core.PropertySet;
import com.miroria.api.drawing2.util.CenteredStackLayout;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DrawPropertyPane extends JPanel {

    private static final long serialVersionUID = -1710206019792459276L;
    protected DrawPane pane;
    protected Vector<IControl> controls = new Vector<>();

    public DrawPropertyPane(DrawPane pane) {
        super(new CenteredStackLayout(8));
        this.pane = pane;
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    public IControl getControl(int i) {
        return controls.get(i);
    }

    public int numControls() {
        return controls.size();
    }

    public void addControl(IControl control) {
        // The control list and the child components are kept in the same order. Components start
        // hidden, and showing them is left to the action run over the controls.
        controls.add(control);
        JComponent component = control.getComponent();
        component.setVisible(false);
        add(component);
    }

    public void showProperties(PropertySet properties, boolean recursive) {
        forEachPropertyControl(new ShowPropertiesAction(this, properties, recursive));
    }

    public void forEachPropertyControl(PropertyControlAction action) {
        boolean turboFlag = DrawCanvas.alwaysRepaint;
        int cIndex;
        // Walks the controls by index and re-reads numControls on every pass, so a control added
        // during an action is also visited.
        for (cIndex = 0; cIndex < numControls(); ++cIndex) {

            IControl c = getControl(cIndex);
            action.execute(c);

            if (turboFlag == true) {
                continue;
            }
        }
    }


    /**
     * Callback that forEachPropertyControl applies to each control, in list order.
     */
    public interface PropertyControlAction {

        public void execute(IControl control);
    }


}
