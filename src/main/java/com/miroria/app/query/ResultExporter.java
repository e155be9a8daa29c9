/*
 * Runs a SQL query on the application connection and writes the result set to a file as delimited
 * text. The separator and quote are read from application properties at the start of each export.
 * export writes one header line, in which columns whose names start with a configured prefix get
 * two header cells, then one line per row. Values that Delta recognises as number pairs are split
 * into two formatted cells, and a null in a paired position is padded to two empty cells. Any
 * failure is passed to ErrorReport with sourceName and reported as false.
 */
package com.miroria.app.query;

import com.miroria.api.report.ReporterUtil;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashSet;

class ResultExporter {
   /**
    * separator and quote start empty and are reloaded from AProperties on every export call, so a
    * settings change applies to the next export without a new instance.
    */
   String separator;
   String quote;
   String sourceName;
   String sql;
   /**
    * Formats each number taken from a pair value. Its pattern comes from the string table, which
    * class initialisation fills before any constructor runs.
    */
   DecimalFormat numberFormat;
   private static final String[] strings;

   ResultExporter(String sourceName, String sql) {
      this.separator = "";
      this.quote = "";
      this.numberFormat = new DecimalFormat(strings[4]);
      this.sourceName = sourceName;
      this.sql = sql;
   }

   /**
    * Returns true only after every row has been written and the result set, statement and stream
    * are closed. On any exception it reports the error and returns false.
    */
   boolean export(File file) {
      int flag = QueryFrame.controlFlag;

      try {
         this.separator = AProperties.get(strings[0], "");
         this.quote = AProperties.get(strings[3], "");
         // FileOutputStream creates or truncates the file, so an existing file is overwritten
         // before the query even runs.
         PrintStream out = new PrintStream(new FileOutputStream(file));
         Statement statement = AGlobal.getConnection().createStatement();
         ResultSet results = statement.executeQuery(this.sql);
         ResultSetMetaData metaData = results.getMetaData();
         StringBuilder header = new StringBuilder();
         // positions of columns that are written as two cells
         HashSet<Integer> pairColumns = new HashSet<>();
         // headerIndex counts header cells written, not result columns. A paired column advances
         // it by two, so pairColumns ends up holding the cell position of each pair's first cell.
         int headerIndex = 0;
         int column = 0;
         // matches holds the prefix test for the current header column here and is reused later
         // for the result of results.next().
         boolean matches = false;
         int state;
         while (true) {
            if (column < metaData.getColumnCount()) {
               String columnName = metaData.getColumnName(column + 1);
               String name = columnName;
               headerCell: {
                  if (flag == 0) {
                     matches = name.startsWith(strings[2]);
                     if (flag != 0) {
                        state = 1;
                        break;
                     }

                     if (!matches) {
                        header.append(this.quote).append(columnName).append(this.quote);
                        break headerCell;
                     }

                     // Drops the first two characters of a prefixed name, and the pair's first
                     // cell drops one more. For example, "abcd" is cut to "cd" and yields the
                     // header cells "d" and "cd".
                     name = columnName.substring(2);
                  }

                  String pairName = name;
                  header.append(this.quote).append(pairName.substring(1)).append(this.quote);
                  header.append(this.separator);
                  header.append(this.quote).append(pairName).append(this.quote);
                  // The post-increment records the first cell's position and counts that cell; the
                  // shared increment after the block counts the second one.
                  pairColumns.add(headerIndex++);
                  if (flag != 0) {
                     header.append(this.quote).append(columnName).append(this.quote);
                  }
               }

               // The separator goes only between columns, so the line has no trailing separator.
               // Columns A, prefixed B and C produce a four-cell header with pairColumns holding
               // 1.
               if (column < metaData.getColumnCount() - 1) {
                  header.append(this.separator);
               }

               headerIndex++;
               column++;
               if (flag == 0) {
                  continue;
               }
            }

            out.println(header);
            // state 0 means the next pass fetches a row; state 1 means matches holds the result of
            // that fetch.
            state = 0;
            break;
         }

         // Alternates fetch and write. A fetch that returns true writes one line and resets state
         // to 0; a fetch that returns false closes everything and ends the export.
         while (true) {
            if (state != 0) {
               if (matches) {
                  StringBuilder row = new StringBuilder();
                  // pairIndex is the output cell position checked against pairColumns. It advances
                  // by one per column and by one more for each null padded in a paired position.
                  int pairIndex = 0;
                  int start = 0;
                  if (flag != 0) {
                     return start != 0;
                  }

                  int index = start;
                  while (true) {
                     if (index < metaData.getColumnCount()) {
                        // JDBC columns are 1-based, so index 0 reads column 1.
                        Object object = results.getObject(index + 1);
                        if (flag != 0) {
                           break;
                        }

                        Object value = object;
                        int position;
                        cell: {
                           nullCell: {
                              if (flag == 0) {
                                 if (value == null) {
                                    break nullCell;
                                 }

                                 value = object;
                              }

                              String text = value.toString();
                              // A pair value writes two cells, the first and second numbers, each
                              // formatted and quoted, with a separator between them. A number that
                              // comes back NaN leaves its cell empty and unquoted, but the
                              // separator is still written, so the pair keeps two cells.
                              boolean matched = Delta.isPair(text);
                              written: {
                                 if (flag == 0) {
                                    if (matched) {
                                       double number = Delta.firstValue(text);
                                       boolean missing = Double.isNaN(number);
                                       first: {
                                          if (flag == 0) {
                                             if (!missing) {
                                                row.append(this.quote).append(this.numberFormat.format(number)).append(this.quote);
                                             }

                                             row.append(this.separator);
                                             if (flag != 0) {
                                                break first;
                                             }

                                             number = Delta.secondValue(text);
                                             missing = Double.isNaN(number);
                                          }

                                          if (!missing) {
                                             row.append(this.quote).append(this.numberFormat.format(number)).append(this.quote);
                                          }
                                       }

                                       if (flag == 0) {
                                          break written;
                                       }
                                    }

                                    // Checked only when the value is not a plain pair. An
                                    // alternate pair takes its first number the same way but its
                                    // second from Delta.altSecondValue.
                                    matched = Delta.isAltPair(text);
                                 }

                                 plain: {
                                    String converted;
                                    if (flag == 0) {
                                       if (matched) {
                                          double number = Delta.firstValue(text);
                                          boolean missing = Double.isNaN(number);
                                          second: {
                                             if (flag == 0) {
                                                if (!missing) {
                                                   row.append(this.quote).append(this.numberFormat.format(number))
                                                         .append(this.quote);
                                                }

                                                row.append(this.separator);
                                                if (flag != 0) {
                                                   break second;
                                                }

                                                number = Delta.altSecondValue(text);
                                                missing = Double.isNaN(number);
                                             }

                                             if (!missing) {
                                                row.append(this.quote).append(this.numberFormat.format(number)).append(this.quote);
                                             }
                                          }

                                          if (flag == 0) {
                                             break written;
                                          }
                                       }

                                       converted = text;
                                       if (flag != 0) {
                                          text = converted;
                                          break plain;
                                       }

                                       // Plain text starting with the configured marker is passed
                                       // through ReporterUtil.convertToText before quoting; any
                                       // other text is quoted as it is.
                                       matched = converted.startsWith(strings[1]);
                                    }

                                    if (matched) {
                                       converted = ReporterUtil.convertToText(text);
                                       text = converted;
                                    }
                                 }

                                 row.append(this.quote).append(text).append(this.quote);
                              }

                              if (flag == 0) {
                                 position = index;
                                 break cell;
                              }
                           }

                           // an empty value in a paired column still takes two cells
                           position = pairColumns.contains(pairIndex) ? 1 : 0;
                           // Example: with header cells A, B', B and C, pairColumns holding 1, and
                           // an all-null row, column A writes one separator. Column B sits at
                           // pairIndex 1, so it writes two separators and moves pairIndex to 3.
                           // Column C is last and writes none, giving ",,,", four empty cells.
                           if (flag == 0) {
                              if (position != 0) {
                                 row.append(this.separator);
                                 pairIndex++;
                              }

                              position = index;
                           }
                        }

                        // Uses the result column index, not pairIndex, so the last column never
                        // gets a trailing separator.
                        if (position < metaData.getColumnCount() - 1) {
                           row.append(this.separator);
                        }

                        pairIndex++;
                        index++;
                        if (flag == 0) {
                           continue;
                        }
                     }

                     out.println(row);
                     break;
                  }

                  if (flag == 0) {
                     state = 0;
                     continue;
                  }
               }

               // Reached only after results.next() returns false. The result set is closed before
               // its statement, and buffered text is flushed to the file before the stream closes.
               results.close();
               statement.close();
               out.flush();
               out.close();
               return true;
            }

            matches = results.next();
            state = 1;
         }
      } catch (Exception e) {
         // A failure anywhere, from opening the file through reading a row, is reported with
         // sourceName and turned into false, so the caller never sees the exception.
         ErrorReport.process(e, this.sourceName);
         return false;
      }
   }

   // decodes the string table
   static {
      // Builds the table one entry per pass. Each pass XORs every character of the current text
      // with a key picked by its position mod 5, interns the result and stores it in the current
      // slot.
      String[] table = new String[5];
      String[] target = table;
      int slot = 0;
      String encoded = "";
      int step = -1;
      decode:
      while (true) {
         int current = step;
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int end = length;
         char[] buffer = chars;
         int ready;
         if (length == 1) {
            ready = 0;
         } else {
            ready = 1;
         }

         while (true) {
            if (ready == 0) {
               char[] work = buffer;
               int at = pos;
               // Handles one character per entry: after the XOR it leaves this loop, and the outer
               // check ends the pass once pos reaches the text's length.
               while (true) {
                  char ch = work[at];
                  int key;
                  switch (pos % 5) {
                  case 0:
                     key = 21;
                     break;
                  case 1:
                     key = 6;
                     break;
                  case 2:
                     key = 108;
                     break;
                  case 3:
                     key = 21;
                     break;
                  default:
                     key = 30;
                     break;
                  }

                  work[at] = (char) (ch ^ key);
                  pos++;
                  if (end != 0) {
                     break;
                  }

                  work = buffer;
                  at = end;
               }
               ready = 1;
               continue;
            }

            if (end <= pos) {
               String decoded = new String(buffer).intern();
               // step starts at -1, so the default branch stores slot 0. Steps 0 to 2 fill slots 1
               // to 3, and step 3 fills slot 4 and only then assigns the finished table to
               // strings.
               switch (current) {
               case 0:
                  target[slot] = decoded;
                  target = table;
                  slot = 2;
                  encoded = "";
                  step = 1;
                  continue decode;
               case 1:
                  target[slot] = decoded;
                  target = table;
                  slot = 3;
                  encoded = "";
                  step = 2;
                  continue decode;
               case 2:
                  target[slot] = decoded;
                  target = table;
                  slot = 4;
                  encoded = "";
                  step = 3;
                  continue decode;
               case 3:
                  target[slot] = decoded;
                  strings = table;
                  break decode;
               default:
                  target[slot] = decoded;
                  target = table;
                  slot = 1;
                  encoded = "";
                  step = 0;
                  continue decode;
               }
            }
            ready = 0;
         }
      }
   }
}
