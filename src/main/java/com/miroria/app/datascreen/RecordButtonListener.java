/*
 * Handles the OK, Edit, New, Delete and Cancel buttons of a record-choosing ButtonPanel by
 * comparing the event source with each button in turn. OK and Cancel send an id back to the
 * panel's recordFrame, close the panel and refocus that frame, while Edit and New open a record
 * through the panel. Delete runs SQL built from a decoded string table, the panel's table name and
 * the row id, asks for confirmation, picks one of two updates from a row count, removes the model
 * row on success and commits. Errors in the delete path go to ErrorReport under the panel title.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

class RecordButtonListener implements ActionListener {
   final ButtonPanel panel;

   RecordButtonListener(ButtonPanel panel) {
      this.panel = panel;
   }

   /**
    * With DataFrame.flowFlag false, button is reassigned between checks and each matched branch
    * returns, so at most one branch runs for an event.
    */
   public void actionPerformed(ActionEvent ae) {
      boolean flowFlag = DataFrame.flowFlag;
      Object source = ae.getSource();
      AButton button = this.panel.okButton;
      if (!flowFlag) {
         if (source == button) {
            // The id is stored in selectedId before the check, so selectedId keeps even a rejected
            // value of zero or less.
            this.panel.selectedId = ((IdTableModel)this.panel.table.getModel()).getId();
            if (!flowFlag) {
               // An id of zero or less means no usable row, so nothing is sent and the panel stays
               // open.
               if (this.panel.selectedId <= 0) {
                  return;
               }

               this.panel.recordFrame.updateRow(this.panel.selectedId);
            }

            try {
               // Any exception from closing is swallowed, so focus still moves back to
               // recordFrame.
               this.panel.setClosed(true);
            } catch (Exception ignored) {
            }

            this.panel.recordFrame.requestFocus();
            if (!flowFlag) {
               return;
            }
         }

         button = this.panel.editButton;
      }

      if (!flowFlag) {
         if (source == button) {
            int id = ((IdTableModel)this.panel.table.getModel()).getId();
            if (!flowFlag) {
               if (id <= 0) {
                  return;
               }

               // Edit opens the selected record by its id, while New below passes 0 to openRecord.
               this.panel.openRecord(id);
            }

            if (!flowFlag) {
               return;
            }
         }

         button = this.panel.newButton;
      }

      if (!flowFlag) {
         if (source == button) {
            this.panel.openRecord(0);
            if (!flowFlag) {
               return;
            }
         }

         button = this.panel.deleteButton;
      }

      if (!flowFlag) {
         if (source == button) {
            int id = ((IdTableModel)this.panel.table.getModel()).getId();
            // count takes the id only for this guard and is then reset to 0 before rows are
            // counted.
            int count = id;
            if (!flowFlag) {
               if (count <= 0) {
                  return;
               }

               count = 0;
            }

            try {
               // This statement runs the first query and, after confirmation, the chosen update as
               // well.
               Statement statement = AGlobal.getConnection().createStatement();
               ResultSet entries = statement.executeQuery(RecordButtonListener.recordStrings[4] + this.panel.tableName + "");

               // Count the matching rows for every entry of the first query; the count picks the update below.
               while(entries.next()) {
                  String firstColumn = entries.getString(1);
                  String secondColumn = entries.getString(2);

                  try {
                     Statement countStatement = AGlobal.getConnection().createStatement();
                     // Each entry's two columns and the id are spliced into the counting query; an
                     // SQLException from one query is swallowed and the loop goes on with the next
                     // entry.
                     ResultSet rows = countStatement.executeQuery(RecordButtonListener.recordStrings[2] + secondColumn + RecordButtonListener.recordStrings[3] + firstColumn + RecordButtonListener.recordStrings[1] + secondColumn + "" + id);

                     while(rows.next()) {
                        // count grows by one per returned row, summed over all entries: 2 rows for
                        // one entry and 1 for another give 3.
                        ++count;
                        if (flowFlag) {
                           break;
                        }

                        if (flowFlag) {
                           break;
                        }
                     }

                     rows.close();
                     countStatement.close();
                  } catch (SQLException ignored) {
                  }

                  if (!flowFlag) {
                     continue;
                  }
               }

               entries.close();
               // Counting happens before the question, so the queries run even if the user
               // cancels; an answer of 0 is the OK choice.
               int answer = JOptionPane.showConfirmDialog(AGlobal.getFrame(), DataFrame.getResource().getString(RecordButtonListener.recordStrings[6]), this.panel.getTitle(), JOptionPane.OK_CANCEL_OPTION);
               if (!flowFlag) {
                  label122:
                  if (answer == 0) {
                     // When count is above 0, the update built from strings 8 and 0 runs;
                     // otherwise the one built from strings 7 and 5 runs, and in both cases the
                     // model row is removed only when exactly one row was affected.
                     if (count > 0) {
                        if (!flowFlag) {
                           if (statement.executeUpdate(RecordButtonListener.recordStrings[8] + this.panel.tableName + RecordButtonListener.recordStrings[0] + id) != 1) {
                              break label122;
                           }
                        }

                        ((IdTableModel)this.panel.table.getModel()).delete();
                        if (!flowFlag) {
                           break label122;
                        }
                     }

                     int updated = statement.executeUpdate(RecordButtonListener.recordStrings[7] + this.panel.tableName + RecordButtonListener.recordStrings[5] + id);
                     if (updated == 1) {
                        ((IdTableModel)this.panel.table.getModel()).delete();
                     }
                  }

                  // The statement is closed and the connection committed whether or not the user
                  // confirmed.
                  statement.close();
                  AGlobal.getConnection().commit();
               }
            } catch (Exception e) {
               // Any failure in the delete path, including from the confirm dialog, is reported
               // under the panel's title rather than rethrown.
               ErrorReport.process(e, this.panel.getTitle());
            }

            if (!flowFlag) {
               return;
            }
         }

         button = this.panel.cancelButton;
      }

      if (source == button) {
         // Cancel sends id 0 to recordFrame and then closes the panel the same way OK does.
         this.panel.recordFrame.updateRow(0);

         try {
            this.panel.setClosed(true);
         } catch (Exception ignored) {
         }

         this.panel.recordFrame.requestFocus();
      }

   }
   private static final String[] recordStrings;
   // The strings are stored XOR-encoded and decoded once when the class is loaded.
   static {
      String[] encoded = { "", "", "", "", "", "", "", "", "" };
      String[] decoded = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();

         for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // As in the other string tables, the key is chosen from five values by position modulo
            // 5.
            switch(pos % 5) {
               case 0:
                   key = 78;
                   break;
               case 1:
                   key = 86;
                   break;
               case 2:
                   key = 48;
                   break;
               case 3:
                   key = 5;
                   break;
               default:
                   key = 95;
            }

            chars[pos] = (char)(chars[pos] ^ key);
         }

         decoded[index] = new String(chars).intern();
      }

      recordStrings = decoded;
   }

}
