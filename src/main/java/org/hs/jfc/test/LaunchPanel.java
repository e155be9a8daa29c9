package org.hs.jfc.test;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.hs.formlayout.FormPanel;

/** First panel of the demo: a button that opens the feature panels in their own frame. */
class LaunchPanel extends FormPanel {

    LaunchPanel(final boolean embedded) {
        super(6, 6, 12, 12);
        JButton launch = new JButton("FormLayout");
        launch.addActionListener(e -> {
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(embedded ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(FeaturesPanel.start(frame, 6, 6, 12, 12));
            frame.pack();
            frame.setVisible(true);
        });
        add(launch, 1, 1);
    }
}
