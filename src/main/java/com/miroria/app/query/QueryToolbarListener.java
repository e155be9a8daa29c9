/*
 * Handles toolbar clicks from the query frame by comparing the event source with each button in
 * turn. Management buttons call the matching QueryFrame method and return. The close button shuts
 * every FrameHost on the desktop and then the query frame. Any other source picks an output mode
 * and works on the selected table row: its title and SQL are read, date placeholders are filled
 * from a DateFilterDialog, and the SQL is then run in a ResultFrame, handed to showSql, printed,
 * or exported. Print and export report success back through queryCompleted.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

class QueryToolbarListener implements ActionListener {
   /**
    * Seven texts decoded at class load and identified here by their use. Index 0 is the resource
    * key of the overwrite prompt and index 3 is the placeholder searched in the SQL. Indexes 5, 1
    * and 2 are filter extensions, 4 is the filter description, and 6 is the default file
    * extension.
    */
   private static final String[] commands;
   final QueryFrame queryFrame;

   static {
      String[] decoded = new String[7];
      String[] encoded = { "", "", "", "", "", "", "" };

      for (int n = 0; n < encoded.length; n++) {
         // Each entry restarts the key cycle at position 0, so strings are decoded independently.
         char[] chars = encoded[n].toCharArray();
         int length = chars.length;
         int index = 0;

         // each character is XORed with a rotating five-value key
         while (index < length) {
            int key;
            switch(index % 5) {
            case 0:
               key = 82;
               break;
            case 1:
               key = 97;
               break;
            case 2:
               key = 122;
               break;
            case 3:
               key = 6;
               break;
            default:
               key = 63;
            }

            chars[index] = (char)(chars[index] ^ key);
            index++;
         }

         decoded[n] = (new String(chars)).intern();
      }

      commands = decoded;
   }

    QueryToolbarListener(QueryFrame queryFrame) {
      this.queryFrame = queryFrame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Read once into a local. Every step below follows its normal path only while this value is
      // zero.
      int flowControl = QueryFrame.flowControl;
      Object source = event.getSource();
      Object candidate = source;
      AButton button = this.queryFrame.newButton;
      // With the gate at zero, the source is matched in fixed order: new, edit, copy, delete,
      // import, images, up, down, close. The first match handles the event and returns.
      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.newQuery();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.editButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.editQuery();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.copyButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.copyQuery();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.deleteButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.deleteQuery();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.importButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.importQuery();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.imagesButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            // A fresh ImageResultsDialog is created per click and does not depend on any selected
            // row.
            new ImageResultsDialog().setVisible(true);
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.upButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.moveUp();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.downButton;
      }

      if (flowControl == 0) {
         if (candidate == button) {
            this.queryFrame.moveDown();
            if (flowControl == 0) {
               return;
            }
         }

         candidate = source;
         button = this.queryFrame.closeButton;
      }

      if (candidate == button) {
         JDesktopPane desktopPane = this.queryFrame.getDesktopPane();
         JDesktopPane pane = desktopPane;
         if (flowControl == 0) {
            // If the query frame is not on a desktop, nothing is closed, not even the query frame
            // itself.
            if (pane == null) {
               return;
            }

            pane = desktopPane;
         }

         // close all result frames first, then the query frame itself
         JInternalFrame[] frames = pane.getAllFrames();
         int count = frames.length;
         int index = 0;

         while(true) {
            closeFrames: {
               if (index < count) {
                  JInternalFrame frame = frames[index];
                  if (flowControl != 0) {
                     break closeFrames;
                  }

                  if (flowControl == 0) {
                     // Only FrameHost frames are closed. Other internal frames on the same desktop
                     // stay open.
                     if (frame instanceof FrameHost) {
                        try {
                           frame.setClosed(true);
                        } catch (PropertyVetoException e) {
                           // A veto stops the whole action, leaving the remaining frames and the
                           // query frame open.
                           return;
                        }
                     }

                     index++;
                  }

                  if (flowControl == 0) {
                     continue;
                  }
               }

               try {
                  // Reached once the loop has passed every frame. A veto on the query frame itself
                  // is ignored.
                  this.queryFrame.setClosed(true);
               } catch (PropertyVetoException e) {
               }
            }

            if (flowControl != 0) {
               break;
            }

            return;
         }
      }

      // 1 = show results, 2 = print, 3 = export to file, 4 = pass the SQL to the query frame
      int mode = 1;
      // Example: an exportButton click gives mode 3, while a source matching none of print, export
      // or sql keeps mode 1.
      Object modeSource = source;
      AButton modeButton = this.queryFrame.printButton;
      selectMode: {
         if (flowControl == 0) {
            if (modeSource == modeButton) {
               mode = 2;
               if (flowControl == 0) {
                  break selectMode;
               }
            }

            modeSource = source;
            modeButton = this.queryFrame.exportButton;
         }

         if (flowControl == 0) {
            if (modeSource == modeButton) {
               mode = 3;
               if (flowControl == 0) {
                  break selectMode;
               }
            }

            modeSource = source;
            modeButton = this.queryFrame.sqlButton;
         }

         if (modeSource == modeButton) {
            mode = 4;
         }
      }

      int selectedRow = this.queryFrame.queryTable.getSelectedRow();
      // Every output mode needs a selected row. Without one the click does nothing.
      if (selectedRow < 0) {
         return;
      }

      SortableTableModel model = (SortableTableModel)this.queryFrame.queryTable.getModel();
      String title = (String)model.getValueAt(selectedRow, 0);
      // Column 4 holds the SQL and column 0 the title, which is reused for the frame title, the
      // printout and the file name.
      String sql = (String)model.getValueAt(selectedRow, 4);
      int check = sql.indexOf(commands[3]);
      if (flowControl == 0) {
         // the SQL holds two date placeholders that are filled in from the date dialog
         if (check > 0) {
            DateFilterDialog dateDialog = new DateFilterDialog(this.queryFrame);
            dateDialog.setVisible(true);
            // position first serves as a cancel flag (1 when cancelled) and then holds the index
            // of the first placeholder.
            int position = dateDialog.isCancelled() ? 1 : 0;
            if (flowControl == 0) {
               if (position != 0) {
                  return;
               }

               position = sql.indexOf(commands[3]);
            }

            // Four characters are dropped at each placeholder. With the first one at index 20,
            // characters 20 to 23 become the start-date literal. The second occurrence is then
            // searched in the rewritten string and replaced by the end-date literal.
            String partial = sql.substring(0, position) + dateDialog.getStartDateLiteral() + sql.substring(position + 4);
            int second = partial.indexOf(commands[3]);
            sql = partial.substring(0, second) + dateDialog.getEndDateLiteral() + partial.substring(second + 4);
         }

         // check now carries the mode, reusing the variable that held the placeholder index.
         check = mode;
      }

      int expected = 1;
      if (flowControl == 0) {
         if (check == expected) {
            ResultFrame resultFrame = new ResultFrame(this.queryFrame, selectedRow);
            resultFrame.setTitle(title);
            // Column 6 holds a Boolean whose negation is stored in resultFlag before runQuery
            // starts, so the result frame sees the new value.
            Boolean flagValue = (Boolean)model.getValueAt(selectedRow, 6);
            QueryFrame frame = this.queryFrame;
            boolean value = flagValue;
            if (flowControl == 0) {
               value = !value;
            }

            frame.resultFlag = value;
            resultFrame.runQuery(sql);
            if (flowControl == 0) {
               // A non-iconifiable query frame makes the result frame neither iconifiable nor
               // maximizable.
               if (!this.queryFrame.isIconifiable()) {
                  resultFrame.setIconifiable(false);
                  resultFrame.setMaximizable(false);
               }
            } else {
               resultFrame.setMaximizable(false);
            }

            if (flowControl == 0) {
               return;
            }
         }

         check = mode;
         expected = 4;
      }

      if (flowControl == 0) {
         if (check == expected) {
            this.queryFrame.showSql(sql);
            if (flowControl == 0) {
               return;
            }
         }

         check = mode;
         expected = 2;
      }

      if (flowControl == 0) {
         if (check == expected) {
            QueryReportPrinter printer = new QueryReportPrinter();
            printer.setTitle(title);
            printer.setSql(sql);
            // queryCompleted is only reported when PrintDialog returns true.
            if (printer.PrintDialog()) {
               this.queryFrame.queryCompleted(selectedRow);
            }

            if (flowControl == 0) {
               return;
            }
         }

         check = mode;
         expected = 3;
      }

      if (check == expected) {
         AFileChooser chooser = new AFileChooser();
         // The suggested file name is the title passed through toFileName, followed by the default
         // extension.
         chooser.setSelectedFile(new File(this.queryFrame.toFileName(title) + commands[6]));
         ExtensionFileFilter filter = new ExtensionFileFilter(commands[5]);
         filter.addExtension(commands[1]);
         filter.addExtension(commands[2]);
         filter.setDescription(commands[4]);
         chooser.setFileFilter(filter);
         if (chooser.showSaveDialog(this.queryFrame) != 0) {
            return;
         }

         String path = chooser.getSelectedFile().getAbsolutePath();
         // Both separators are searched and the later one wins. For "a\b/c.x", the slash at 3
         // beats the backslash at 1, so the name starts at index 4.
         int separator = path.lastIndexOf('\\');
         int slash = path.lastIndexOf('/');
         int position = slash;
         if (flowControl == 0) {
            if (position > separator) {
               separator = slash;
            }

            position = separator;
         }

         // append the default extension when the file name has none
         appendExtension: {
            if (flowControl == 0) {
               if (position < 0) {
                  separator = 0;
               }

               // Only the part after the last separator is checked for a dot, so a dot in a
               // directory name does not count as an extension.
               String name = path.substring(separator + 1);
               if (flowControl != 0) {
                  path = name;
                  break appendExtension;
               }

               position = name.indexOf('.');
            }

            if (position < 0) {
               // For example, "report" gets the default extension appended, while a name that
               // already contains a dot is kept unchanged.
               path = path + commands[6];
            }
         }

         File file = new File(path);
         String fileName = this.queryFrame.toFileName(file.getName());
         // The name is cleaned by toFileName again and placed in the chosen parent directory. The
         // target can therefore differ from path, which is still used in the prompt and the
         // extension test.
         File target = new File(file.getParent(), fileName);
         boolean exists = target.exists();
         int result;
         if (flowControl == 0) {
            if (exists) {
               // The prompt joins the path with a localized message. Any answer other than 0
               // cancels the export.
               result = Messages.yesNoDialog(this.queryFrame.getTitle(), path + QueryFrame.resources.getString(commands[0]));
               if (flowControl == 0) {
                  if (result != 0) {
                     return;
                  }

                  // result becomes the position of the default extension in the path. A positive
                  // value selects ExcelWriter, and anything else falls through to ResultExporter.
                  result = path.indexOf(commands[6]);
               }
            } else {
               result = path.indexOf(commands[6]);
            }
         } else {
            result = path.indexOf(commands[6]);
         }

         int written;
         writeFile: {
            if (flowControl == 0) {
               if (result > 0) {
                  written = new ExcelWriter(title, sql).write(target) ? 1 : 0;
                  if (flowControl == 0) {
                     break writeFile;
                  }
               }

               result = new ResultExporter(title, sql).export(target) ? 1 : 0;
            }

            written = result;
         }

         // queryCompleted is only reported when the chosen writer returns true.
         if (written != 0) {
            this.queryFrame.queryCompleted(selectedRow);
         }
      }
   }
}
