/*
 * Renders the current record's value of the field named by param as display text: type 3 values as
 * a date in the default locale's short form, list fields as the matching list item's text, 'B'
 * fields as their dictionary label, and anything else as its plain string.
 */
package com.miroria.api.calculator;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;

import java.text.DateFormat;
import java.util.Date;

class FieldValue implements Function {

  public boolean execute(String param, Variable var) throws CalcException {
    Variable p = var.calculator.records.get(param, null);
    // Assigning the empty string first means a missing field, a type 0 value or a list code with
    // no matching item all yield "" rather than null.
    var.Assign(""); // empty
    if (p == null) {
      return true;
    }
    switch (p.getType()) {
      case 2:
        var.Assign(p.toString());
        return true;

      case 3:
        Date d = p.toDate();
        var.Assign(DateFormat.getDateInstance(DateFormat.SHORT).format(d));
        return true;

      default:
        String type = Dictionary.getType(param);
        if (type.length() > 0) {
          switch (type.charAt(0)) {
            case 'L':
              ListItem item = Lists.getItem(Dictionary.getList(param),
                                            p.toInt());
              if (item != null) {
                var.Assign(Text.get(item.getDna()));
              }
              return true;
            case 'B':
              var.Assign(Dictionary.getLabel(param));
              return true;
            default: break;
          }
        }
        var.Assign(p.toString());
        break;

      case 0:
        break;
    }

    return true;
  }
}
