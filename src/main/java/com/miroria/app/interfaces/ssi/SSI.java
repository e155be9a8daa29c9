/*
 * Connects the lab-interface framework to Request: sendOrder opens the dialog in view mode,
 * requestResults opens it in request mode, and both return true after setVisible. canSendOrder and
 * canRequestResults always return true; peekResults always returns false.
 */
package com.miroria.app.interfaces.ssi;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;

public class SSI implements LabInterface {

  @Override
  public boolean canSendOrder(RecordTree tree) {
    return true;
  }

  @Override
  public boolean canRequestResults(RecordTree tree) {
    return true;
  }

  @Override
  public boolean peekResults(RecordTree tree) {
    return false;
  }

  @Override
  public boolean sendOrder(RecordTree tree) {

    Request req = new Request(tree, false);
    req.setVisible(true);

    return true;
  }

  @Override
  public boolean requestResults(RecordTree tree) {

    Request req = new Request(tree, true);
    req.setVisible(true);

    return true;
  }
}
