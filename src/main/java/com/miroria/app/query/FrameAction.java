/*
 * Swing action labelled with the given name; when fired, it asks the screen's frame to perform its
 * action.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrameAction extends AbstractAction {

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    screen.getFrame().performAction();
  }

  FrameAction(QBuilderScreen screen, String name) {
    super(name);
    this.screen = screen;
  }

  final QBuilderScreen screen;
}
