/*
 * Plugs the analyzer into the LabInterface framework. Sending an order opens a Request dialog for
 * the record tree. Requesting results scans the tree with a Result dialog, shows it, and, unless
 * it is cancelled, writes each "name;value" entry back into the tree.
 */
package com.miroria.app.interfaces.delfia;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;

public class Delfia implements LabInterface {


  @Override
  public boolean canSendOrder(RecordTree tree) {
    return true;
  }

  @Override
  public boolean canRequestResults(RecordTree tree) {
    return true;
  }

  @Override
  public boolean peekResults(RecordTree tree){
        return false;
    }


  @Override
  public boolean sendOrder(RecordTree tree) {
    Request analyzerInterface = new Request(tree);
    analyzerInterface.setVisible(true);
    return true;
  }

  /**
   * Returns false when the scan fails or the dialog is cancelled, and true once the result entries
   * have been processed.
   */
  @Override
  public boolean requestResults(RecordTree tree) {
    boolean show = Analyzer.disabled;
    Result analyzerInterface = new Result();
    boolean valid;

    valid = analyzerInterface.scan(tree);
    if (show) {
      return valid;
    }

    if (valid) {
      analyzerInterface.buildResult();
      analyzerInterface.setVisible(true);
      valid = analyzerInterface.isCancelled();
      if (show) {
        return valid;
      }
      if (!valid) {
        for (String s: analyzerInterface.getResults()) {
          // The entry is split at the first ';'. eqPos > 0 requires a non-empty name, so entries
          // with no ';' (-1) or a leading ';' (0) are skipped.
          int eqPos = s.indexOf(';');
          if (show) {
            return (eqPos != 0);
          }
          if (eqPos > 0) {
            String name = s.substring(0, eqPos);
            String type = Dictionary.getType(name);
            if (show || type.equals("")) {
              tree.store(name, s.substring(eqPos + 1), null);
            }
            // Double.parseDouble is not wrapped in a try block, so a non-numeric value throws
            // NumberFormatException out of requestResults.
            if (show || type.equals("")) {
              tree.store(name,
                 Double.parseDouble(s.substring(eqPos + 1)), null);
            } else if (type.equals("")) {
              tree.store(name,
                         Double.parseDouble(s.substring(eqPos + 1)), null);
            }

            if (show) {
              break;
            }
          }
        }
        valid = true;
        return valid;
      }
    }

    return false;
  }
}
