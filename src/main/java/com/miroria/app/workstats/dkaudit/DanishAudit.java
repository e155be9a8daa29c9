/*
 * Builds a five-sheet Excel workbook with the jxl library from audit rows read over JDBC within a
 * start and end date. run opens the workbook and creates the sheets and shared cell formats. When
 * instanceCount is zero, run then hands this object to an AuditTask and calls execute. Each
 * package-private write method runs its own query and fills one sheet, or one block of the
 * overview sheet, and saveWorkbook writes and closes the file. The write methods share rowIndex,
 * the tally fields and the static formats, so they must run one after another, after openWorkbook
 * and before saveWorkbook.
 */
package com.miroria.app.workstats.dkaudit;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.workstats.ExtWorker;

import java.io.File;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.format.UnderlineStyle;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Exports audit statistics from the database into an Excel workbook.
 */
public class DanishAudit implements ExtWorker
{

/**
 * Created in openWorkbook, then written and closed in saveWorkbook; every sheet field below
 * belongs to it, so none may be used before openWorkbook succeeds.
 */
private WritableWorkbook            workbook;

/**
 * Created in openWorkbook at positions 0 to 4 in this order; each write method fills one of them,
 * and five tally blocks share the overview sheet.
 */
private WritableSheet               summarySheet;
private WritableSheet               overviewSheet;
private WritableSheet               ratesSheet;
private WritableSheet               detailSheet;
private WritableSheet               anomalySheet;

/**
 * Static, so every instance shares them and each call to openWorkbook replaces them; they are null
 * until then, and every write method uses them.
 */
protected static WritableCellFormat titleFormat;
protected static WritableCellFormat headerFormat;
protected static WritableCellFormat cellFormat;
protected static WritableCellFormat dateFormat;

// configuration

private Date endDate;
/**
 * Bound as parameters 1 and 2 of every date-bounded statement; openWorkbook sets the end to now
 * and the start 3000 months (250 years) earlier.
 */
private Date startDate;
/**
 * Current output row or block origin; each write method sets it before use, the summary and detail
 * sheets advance it per written row, and the overview methods treat it as the top row of their
 * block.
 */
private int rowIndex = 2;
/**
 * Starts true, turns false once openWorkbook creates the workbook, and becomes true again only
 * after saveWorkbook succeeds; main polls it through isComplete.
 */
private boolean complete = true;

// tallies

private int below100Count = 0;
/**
 * Shared tallies that each overview method zeroes, fills and hands to writeBucketRow. The first
 * four are exclusive ranges covering every positive amount; the three at-most counts overlap, so
 * an amount of 250 adds to below300Count and to all three of them.
 */
private int below300Count = 0;
private int below1000Count = 0;
private int atLeast1000Count = 0;
private int atMost250Count = 0;
private int atMost300Count = 0;
private int atMost400Count = 0;
private int extraCount = 0;

/**
 * Static and public, so it is shared by all instances; the constructor raises it only in verbose
 * mode, and run starts the background task only while it is zero.
 */
public static int             instanceCount = 0;
/**
 * Table of 72 entries filled once by the static initializer below and indexed throughout for sheet
 * names, labels, statement text, formula prefixes, list names, the date pattern and the output
 * file name.
 */
private static final String[] strings;

  /**
   * Fills the table one slot per pass: each pass XORs the characters of a source string in place
   * with one of five fixed mask values picked by position modulo 5, interns the result and stores
   * it, then the switch on the previous state selects the next slot.
   */
  static
  {
    String[] decoded = new String[72];
    String[] target = decoded;
    int index = 0;
    String text = "";
    // A state of -1 stores slot 0, and a state of k stores slot k + 1; the last state, 70, stores
    // slot 71 and only then assigns the finished array to the static final field, which is
    // assigned exactly once here.
    int state = -1;
    decodeLoop:
    while (true)
    {
      // Captured before the pass because the switch must know which slot the processed text
      // belongs to, while state itself only advances inside that switch.
      int prevState = state;
      char[] chars = text.toCharArray();
      int len = chars.length;
      int pos = 0;
      int end = len;
      char[] buffer = chars;
      // Per-character state machine: go 0 means XOR the character at pos, and go 1 means check
      // whether pos has reached end; a one-character source starts with the XOR, and any other
      // length starts with the end check.
      int go = len == 1 ? 0 : 1;
      while (true)
      {
        if (go == 0)
        {
          char[] buf2 = buffer;
          int k = pos;
          while (true)
          {
            char ch = buf2[k];
            int mask;
            // The mask repeats every five positions, so positions 0 and 5 share a mask, 1 and 6
            // share the next, and so on.
            switch (pos % 5)
            {
              case 0:
                mask = 16;
                break;
              case 1:
                mask = 38;
                break;
              case 2:
                mask = 21;
                break;
              case 3:
                mask = 29;
                break;
              default:
                mask = 32;
                break;
            }
            // XOR is its own inverse, so applying the same position mask a second time would
            // restore the source character.
            buf2[k] = (char)(ch ^ mask);
            pos++;
            // end never changes and is at least one whenever this runs, so this always breaks back
            // to the end check after a single character.
            if ((end = end) != 0)
            {
              break;
            }
            buf2 = buffer;
            k = end;
          }
          go = 1;
          continue;
        }
        // Once pos reaches the length, every character has been XORed exactly once, and the buffer
        // becomes the interned entry for the current slot.
        if ((end = end) <= pos)
        {
          String decodedText = new String(buffer).intern();
          int k = end;
          // Each case stores the finished text in its slot and queues the next slot index and
          // state; the cases differ only in those two numbers.
          switch (prevState)
          {
            case 0:
              target[index] = decodedText;
              target = decoded;
              index = 2;
              text = "";
              state = 1;
              continue decodeLoop;
            case 1:
              target[index] = decodedText;
              target = decoded;
              index = 3;
              text = "";
              state = 2;
              continue decodeLoop;
            case 2:
              target[index] = decodedText;
              target = decoded;
              index = 4;
              text = "";
              state = 3;
              continue decodeLoop;
            case 3:
              target[index] = decodedText;
              target = decoded;
              index = 5;
              text = "";
              state = 4;
              continue decodeLoop;
            case 4:
              target[index] = decodedText;
              target = decoded;
              index = 6;
              text = "";
              state = 5;
              continue decodeLoop;
            case 5:
              target[index] = decodedText;
              target = decoded;
              index = 7;
              text = "";
              state = 6;
              continue decodeLoop;
            case 6:
              target[index] = decodedText;
              target = decoded;
              index = 8;
              text = "";
              state = 7;
              continue decodeLoop;
            case 7:
              target[index] = decodedText;
              target = decoded;
              index = 9;
              text = "";
              state = 8;
              continue decodeLoop;
            case 8:
              target[index] = decodedText;
              target = decoded;
              index = 10;
              text = "";
              state = 9;
              continue decodeLoop;
            case 9:
              target[index] = decodedText;
              target = decoded;
              index = 11;
              text = "";
              state = 10;
              continue decodeLoop;
            case 10:
              target[index] = decodedText;
              target = decoded;
              index = 12;
              text = "";
              state = 11;
              continue decodeLoop;
            case 11:
              target[index] = decodedText;
              target = decoded;
              index = 13;
              text = "";
              state = 12;
              continue decodeLoop;
            case 12:
              target[index] = decodedText;
              target = decoded;
              index = 14;
              text = "";
              state = 13;
              continue decodeLoop;
            case 13:
              target[index] = decodedText;
              target = decoded;
              index = 15;
              text = "";
              state = 14;
              continue decodeLoop;
            case 14:
              target[index] = decodedText;
              target = decoded;
              index = 16;
              text = "";
              state = 15;
              continue decodeLoop;
            case 15:
              target[index] = decodedText;
              target = decoded;
              index = 17;
              text = "";
              state = 16;
              continue decodeLoop;
            case 16:
              target[index] = decodedText;
              target = decoded;
              index = 18;
              text = "";
              state = 17;
              continue decodeLoop;
            case 17:
              target[index] = decodedText;
              target = decoded;
              index = 19;
              text = "";
              state = 18;
              continue decodeLoop;
            case 18:
              target[index] = decodedText;
              target = decoded;
              index = 20;
              text = "";
              state = 19;
              continue decodeLoop;
            case 19:
              target[index] = decodedText;
              target = decoded;
              index = 21;
              text = "";
              state = 20;
              continue decodeLoop;
            case 20:
              target[index] = decodedText;
              target = decoded;
              index = 22;
              text = "";
              state = 21;
              continue decodeLoop;
            case 21:
              target[index] = decodedText;
              target = decoded;
              index = 23;
              text = "";
              state = 22;
              continue decodeLoop;
            case 22:
              target[index] = decodedText;
              target = decoded;
              index = 24;
              text = "";
              state = 23;
              continue decodeLoop;
            case 23:
              target[index] = decodedText;
              target = decoded;
              index = 25;
              text = "";
              state = 24;
              continue decodeLoop;
            case 24:
              target[index] = decodedText;
              target = decoded;
              index = 26;
              text = "";
              state = 25;
              continue decodeLoop;
            case 25:
              target[index] = decodedText;
              target = decoded;
              index = 27;
              text = "";
              state = 26;
              continue decodeLoop;
            case 26:
              target[index] = decodedText;
              target = decoded;
              index = 28;
              text = "";
              state = 27;
              continue decodeLoop;
            case 27:
              target[index] = decodedText;
              target = decoded;
              index = 29;
              text = "";
              state = 28;
              continue decodeLoop;
            case 28:
              target[index] = decodedText;
              target = decoded;
              index = 30;
              text = "";
              state = 29;
              continue decodeLoop;
            case 29:
              target[index] = decodedText;
              target = decoded;
              index = 31;
              text = "";
              state = 30;
              continue decodeLoop;
            case 30:
              target[index] = decodedText;
              target = decoded;
              index = 32;
              text = "";
              state = 31;
              continue decodeLoop;
            case 31:
              target[index] = decodedText;
              target = decoded;
              index = 33;
              text = "";
              state = 32;
              continue decodeLoop;
            case 32:
              target[index] = decodedText;
              target = decoded;
              index = 34;
              text = "";
              state = 33;
              continue decodeLoop;
            case 33:
              target[index] = decodedText;
              target = decoded;
              index = 35;
              text = "";
              state = 34;
              continue decodeLoop;
            case 34:
              target[index] = decodedText;
              target = decoded;
              index = 36;
              text = "";
              state = 35;
              continue decodeLoop;
            case 35:
              target[index] = decodedText;
              target = decoded;
              index = 37;
              text = "";
              state = 36;
              continue decodeLoop;
            case 36:
              target[index] = decodedText;
              target = decoded;
              index = 38;
              text = "";
              state = 37;
              continue decodeLoop;
            case 37:
              target[index] = decodedText;
              target = decoded;
              index = 39;
              text = "";
              state = 38;
              continue decodeLoop;
            case 38:
              target[index] = decodedText;
              target = decoded;
              index = 40;
              text = "";
              state = 39;
              continue decodeLoop;
            case 39:
              target[index] = decodedText;
              target = decoded;
              index = 41;
              text = "";
              state = 40;
              continue decodeLoop;
            case 40:
              target[index] = decodedText;
              target = decoded;
              index = 42;
              text = "";
              state = 41;
              continue decodeLoop;
            case 41:
              target[index] = decodedText;
              target = decoded;
              index = 43;
              text = "";
              state = 42;
              continue decodeLoop;
            case 42:
              target[index] = decodedText;
              target = decoded;
              index = 44;
              text = "";
              state = 43;
              continue decodeLoop;
            case 43:
              target[index] = decodedText;
              target = decoded;
              index = 45;
              text = "";
              state = 44;
              continue decodeLoop;
            case 44:
              target[index] = decodedText;
              target = decoded;
              index = 46;
              text = "";
              state = 45;
              continue decodeLoop;
            case 45:
              target[index] = decodedText;
              target = decoded;
              index = 47;
              text = "";
              state = 46;
              continue decodeLoop;
            case 46:
              target[index] = decodedText;
              target = decoded;
              index = 48;
              text = "";
              state = 47;
              continue decodeLoop;
            case 47:
              target[index] = decodedText;
              target = decoded;
              index = 49;
              text = "";
              state = 48;
              continue decodeLoop;
            case 48:
              target[index] = decodedText;
              target = decoded;
              index = 50;
              text = "";
              state = 49;
              continue decodeLoop;
            case 49:
              target[index] = decodedText;
              target = decoded;
              index = 51;
              text = "";
              state = 50;
              continue decodeLoop;
            case 50:
              target[index] = decodedText;
              target = decoded;
              index = 52;
              text = "";
              state = 51;
              continue decodeLoop;
            case 51:
              target[index] = decodedText;
              target = decoded;
              index = 53;
              text = "";
              state = 52;
              continue decodeLoop;
            case 52:
              target[index] = decodedText;
              target = decoded;
              index = 54;
              text = "";
              state = 53;
              continue decodeLoop;
            case 53:
              target[index] = decodedText;
              target = decoded;
              index = 55;
              text = "";
              state = 54;
              continue decodeLoop;
            case 54:
              target[index] = decodedText;
              target = decoded;
              index = 56;
              text = "";
              state = 55;
              continue decodeLoop;
            case 55:
              target[index] = decodedText;
              target = decoded;
              index = 57;
              text = "";
              state = 56;
              continue decodeLoop;
            case 56:
              target[index] = decodedText;
              target = decoded;
              index = 58;
              text = "";
              state = 57;
              continue decodeLoop;
            case 57:
              target[index] = decodedText;
              target = decoded;
              index = 59;
              text = "";
              state = 58;
              continue decodeLoop;
            case 58:
              target[index] = decodedText;
              target = decoded;
              index = 60;
              text = "";
              state = 59;
              continue decodeLoop;
            case 59:
              target[index] = decodedText;
              target = decoded;
              index = 61;
              text = "";
              state = 60;
              continue decodeLoop;
            case 60:
              target[index] = decodedText;
              target = decoded;
              index = 62;
              text = "";
              state = 61;
              continue decodeLoop;
            case 61:
              target[index] = decodedText;
              target = decoded;
              index = 63;
              text = "";
              state = 62;
              continue decodeLoop;
            case 62:
              target[index] = decodedText;
              target = decoded;
              index = 64;
              text = "";
              state = 63;
              continue decodeLoop;
            case 63:
              target[index] = decodedText;
              target = decoded;
              index = 65;
              text = "";
              state = 64;
              continue decodeLoop;
            case 64:
              target[index] = decodedText;
              target = decoded;
              index = 66;
              text = "";
              state = 65;
              continue decodeLoop;
            case 65:
              target[index] = decodedText;
              target = decoded;
              index = 67;
              text = "";
              state = 66;
              continue decodeLoop;
            case 66:
              target[index] = decodedText;
              target = decoded;
              index = 68;
              text = "";
              state = 67;
              continue decodeLoop;
            case 67:
              target[index] = decodedText;
              target = decoded;
              index = 69;
              text = "";
              state = 68;
              continue decodeLoop;
            case 68:
              target[index] = decodedText;
              target = decoded;
              index = 70;
              text = "";
              state = 69;
              continue decodeLoop;
            case 69:
              target[index] = decodedText;
              target = decoded;
              index = 71;
              text = "";
              state = 70;
              continue decodeLoop;
            case 70:
              target[index] = decodedText;
              // Only this case publishes the array and leaves the outer loop.
              strings = decoded;
              break decodeLoop;
          }
          // Reached only on the first pass (prevState -1); it stores slot 0 and starts the
          // numbered sequence at slot 1.
          target[index] = decodedText;
          target = decoded;
          index = 1;
          text = "";
          state = 0;
          continue decodeLoop;
        }
        // The end check found characters left, so the next iteration XORs the one at pos.
        go = 0;
      }
    }
  }


  /**
   * In verbose mode each construction raises instanceCount, and then run opens the workbook but
   * does not start the task.
   */
  public DanishAudit()
  {
    if (AResource.verbose)
    {
      instanceCount++;
    }
  }

  /**
   * Creates the workbook file and its five sheets, builds the shared formats and sets the query
   * window. Any failure is reported through ErrorReport with table entry 1 and returns false.
   * complete turns false only after the workbook object exists, so a failure in createWorkbook
   * leaves it true.
   */
  private boolean openWorkbook(File selectedFile)
  {
    try
    {
      workbook = Workbook.createWorkbook(selectedFile);
      complete = false;
      summarySheet = workbook.createSheet(strings[18], 0);
      overviewSheet = workbook.createSheet(strings[20], 1);
      ratesSheet = workbook.createSheet(strings[17], 2);
      detailSheet = workbook.createSheet(strings[16], 3);
      anomalySheet = workbook.createSheet(strings[19], 4);
      WritableFont titleFont = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_BLUE);
      titleFormat = new WritableCellFormat(titleFont);
      WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 7, WritableFont.BOLD, false);
      WritableCellFormat semiTitleFormat = new WritableCellFormat(headerFont);
      semiTitleFormat.setBackground(Colour.WHITE, Pattern.GRAY_75);
      semiTitleFormat.setAlignment(Alignment.RIGHT);
      WritableFont whiteFont = new WritableFont(WritableFont.ARIAL, 7, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.WHITE);
      headerFormat = new WritableCellFormat(whiteFont);
      headerFormat.setBackground(Colour.LIGHT_BLUE);
      cellFormat = new WritableCellFormat(headerFont);
      // The date cell format takes its pattern from the table; the summary sheet uses it for each
      // lead's date.
      DateFormat dateFormatStyle = new DateFormat(strings[21]);
      dateFormat = new WritableCellFormat(headerFont, dateFormatStyle);
      Calendar startCal = Calendar.getInstance();
      endDate = new Date(startCal.getTime().getTime());
      // Both bounds come from one Calendar, read before and after the shift, so the window ends
      // now and starts 3000 months (250 years) earlier.
      startCal.add(Calendar.MONTH, -3000);
      startDate = new Date(startCal.getTime().getTime());
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
      return false;
    }
    return true;
  }

  @Override
  public String getFileType()
  {
    return strings[63];
  }

  /**
   * Returns whether the workbook opened. Only when instanceCount is zero and the open succeeded is
   * the work handed to an AuditTask built on this instance; otherwise nothing further happens
   * here.
   */
  @Override
  public boolean run(File selectedFile)
  {
    boolean ok = openWorkbook(selectedFile);
    if (instanceCount == 0)
    {
      if (ok)
      {
        // The return value only reports that the workbook opened; callers that need the finished
        // file check isComplete instead.
        new AuditTask(this).execute();
        return true;
      }
      else
      {
        ok = false;
      }
    }
    return ok;
  }

  /**
   * Polled by main to learn when saveWorkbook has finished.
   */
  @Override
  public boolean isComplete()
  {
    return complete;
  }

  /**
   * Writes one row per lead and a closing row of total formulas.
   */
  void writeSummaryRows()
  {
    try
    {
      // Title goes at row 1 and eight headers at row 3; data starts at row 4 because rowIndex is
      // set to 3 and incremented before each lead is written.
      summarySheet.addCell (new Label(0, 1, strings[36], titleFormat));
      summarySheet.addCell (new Label(0, 3, strings[29], headerFormat));
      summarySheet.addCell (new Label(1, 3, strings[37], headerFormat));
      summarySheet.addCell (new Label(2, 3, strings[28], headerFormat));
      summarySheet.addCell (new Label(3, 3, strings[34], headerFormat));
      summarySheet.addCell(new Label(4, 3, strings[30], headerFormat));
      summarySheet.addCell(new Label(5, 3, strings[24], headerFormat));
      summarySheet.addCell(new Label(6, 3, strings[33], headerFormat));
      summarySheet.addCell(new Label(7, 3, strings[35], headerFormat));

      rowIndex = 3;
      // Binds the window dates. Columns read are the name (1), the lead key (2), the date (3),
      // numeric values 4, 5 and 6, and an integer result in column 7.
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[32]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      // A lead is recognised only across consecutive rows, so the query order decides
      // deduplication; a lead whose rows are split by another lead is written again, and a lead
      // key of -1 on the first row would be skipped.
      int lastLead = -1 ;
      ResultSet auditSet = pullAudit.executeQuery();
      while (auditSet.next())
      {
        int leadIndex = auditSet.getInt(2);
        if (lastLead != leadIndex)
        {                 // show each lead once
          lastLead = leadIndex;
          rowIndex ++;
          summarySheet.addCell(new Label(0, rowIndex, auditSet.getString(1), cellFormat));
          summarySheet.addCell(new DateTime(1, rowIndex, auditSet.getDate(3), dateFormat));
          // A column-5 value above 84 overrides every other test and puts 1 in column 7.
          if (auditSet.getDouble(5) > 84)
          {
            summarySheet.addCell(new Number(7, rowIndex, 1, cellFormat));
          }
          else
          {
            // Otherwise the target column depends on whether columns 6 and 4 are positive and
            // whether the result is 1 or 2.
            boolean hasValue6 = auditSet.getDouble(6) > 0;
            boolean hasValue4 = auditSet.getDouble(4) > 0;
            int result = auditSet.getInt(7);
            boolean resultKnown = result == 1 || result == 2;
            // Tested in order: both values positive with no known result goes to column 4, only
            // column 6 to column 2, only column 4 to column 3. With a known result, column 6 alone
            // goes to column 5 and both to column 6. Example: 6 = 2.0, 4 = 0, result 2 puts 1 in
            // column 5; a known result with column 6 not positive writes nothing.
            if (hasValue6 && hasValue4 && !resultKnown)
            {
              summarySheet.addCell(new Number(4, rowIndex, 1, cellFormat));
            }
            else if (hasValue6 && !resultKnown)
            {
              summarySheet.addCell(new Number(2, rowIndex, 1, cellFormat));
            }
            else if (hasValue4 && !resultKnown)
            {
              summarySheet.addCell(new Number(3, rowIndex, 1, cellFormat));
            }
            else if (hasValue6 && !hasValue4 && resultKnown)
            {
              summarySheet.addCell(new Number(5, rowIndex, 1, cellFormat));
            }
            else if (hasValue6 && hasValue4 && resultKnown)
            {
              summarySheet.addCell(new Number(6, rowIndex, 1, cellFormat));
            }
          }
        }
      }
      /*
       * Write totals for each column
       */
      auditSet.close();
      pullAudit.close();
      // The totals row sits directly below the last lead. jxl rows count from 0 while formula rows
      // count from 1, so the appended rowIndex is the 1-based number of the last data row: after
      // leads on rows 4 to 6, totals go on row 7 and the text ends in 7.
      rowIndex ++;
      // Each formula is a table prefix followed by that row number, one for each tally column from
      // 2 to 7; columns 0 and 1 get no total.
      summarySheet.addCell (new Formula(2, rowIndex, strings[26] + rowIndex + "", headerFormat));
      summarySheet.addCell(new Formula(3, rowIndex, strings[25] + rowIndex + "", headerFormat));
      summarySheet.addCell(new Formula(4, rowIndex, strings[27] + rowIndex + "", headerFormat));
      summarySheet.addCell(new Formula(5, rowIndex, strings[22] + rowIndex + "", headerFormat));
      summarySheet.addCell(new Formula(6, rowIndex, strings[31] + rowIndex + "", headerFormat));
      summarySheet.addCell(new Formula(7, rowIndex, strings[23] + rowIndex + "", headerFormat));
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Tallies the rows whose second column is neither 1 nor 2 into the first block of the overview sheet.
   */
  void writeOverview()
  {
    // Fixes the first block of the overview sheet at rows 1 to 10, whatever ran before.
    rowIndex = 0;
    try
    {
      writeTallyHeader(strings[55]);
      // Same statement as writeOverviewFiltered; column 1 is the amount tallied and column 2 the
      // value tested against 1 and 2.
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[0]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      // The tallies are shared fields, so every overview method zeroes them first; otherwise the
      // previous block's counts would carry over.
      below100Count = below300Count = below1000Count = atLeast1000Count = 0;
      atMost250Count = atMost300Count = atMost400Count = 0;
      extraCount = 0;
      ResultSet auditSet = pullAudit.executeQuery();
      while (auditSet.next())
      {
        int mobile = auditSet.getInt(2);
        // Rows with 1 or 2 here are counted by writeOverviewFiltered instead, so the two blocks
        // split one result set between them.
        if (mobile == 1)
        {
          continue;
        }
        if (mobile == 2)
        {
          continue;
        }
        int paidSeconds = auditSet.getInt(1);
        // Zero or negative amounts fall in no bucket, so they also stay out of the total used for
        // percentages.
        if (paidSeconds <= 0)
        {
          continue;
        }
        // Exclusive ranges: 99 counts as below 100, 100 to 299 as below 300, 300 to 999 as below
        // 1000, and 1000 upward in the last bucket.
        if (paidSeconds < 100)
        {
          below100Count++;
        }
        else if (paidSeconds < 300)
        {
          below300Count++;
        }
        else if (paidSeconds < 1000)
        {
          below1000Count++;
        }
        else
        {
          atLeast1000Count++;
        }
        // Independent cumulative checks: 350 adds only to atMost400Count, while 300 adds to
        // atMost300Count and atMost400Count.
        if (paidSeconds <= 250)
        {
          atMost250Count++;
        }
        if (paidSeconds <= 300)
        {
          atMost300Count++;
        }
        if (paidSeconds <= 400)
        {
          atMost400Count++;
        }
      }
      auditSet.close();
      pullAudit.close();
      // Counts are written only after all rows are read, at offsets from this block's rowIndex.
      writeBucketRow();
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Second block, rows 12 to 21, built from the same statement as writeOverview. It keeps only the
   * rows with second-column values of 1 or 2, the ones writeOverview skips, and applies the same
   * bucket and percentage rules.
   */
  void writeOverviewFiltered()
  {
    rowIndex = 11;
    try
    {
      writeTallyHeader(strings[2]);
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[0]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      below100Count = below300Count = below1000Count = atLeast1000Count = 0;
      atMost250Count = atMost300Count = atMost400Count = 0;
      extraCount = 0;
      ResultSet auditSet = pullAudit.executeQuery();
      while (auditSet.next())
      {
        int mobile = auditSet.getInt(2);
        // The nested tests keep exactly 1 and 2, and a positive amount is then tallied as in
        // writeOverview.
        if (mobile >= 1)
        {
          if (mobile <= 2)
          {
            int paidSeconds = auditSet.getInt(1);
            if (paidSeconds > 0)
            {
              if (paidSeconds < 100)
              {
                below100Count++;
              }
              else if (paidSeconds < 300)
              {
                below300Count++;
              }
              else if (paidSeconds < 1000)
              {
                below1000Count++;
              }
              else
              {
                atLeast1000Count++;
              }
              if (paidSeconds <= 250)
              {
                atMost250Count++;
              }
              if (paidSeconds <= 300)
              {
                atMost300Count++;
              }
              if (paidSeconds <= 400)
              {
                atMost400Count++;
              }
            }
          }
        }
      }
      auditSet.close();
      pullAudit.close();
      writeBucketRow();
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Third block, rows 23 to 35. It applies the usual buckets to its own statement, excluding
   * second-column values 1 and 2, and adds three extra counts at offsets 11 to 13.
   */
  void writeDanishRatios()
  {
    rowIndex = 22;
    try
    {
      writeTallyHeader(strings[57]);
      // The labels for the extra counts go below the eight header rows and are written before the
      // query runs, so they appear even when the query fails.
      Label phoneNote = new Label(0, rowIndex + 11, strings[61], cellFormat);
      overviewSheet.addCell(phoneNote);
      phoneNote = new Label(0, rowIndex + 12, strings[60], cellFormat);
      overviewSheet.addCell(phoneNote);
      phoneNote = new Label(0, rowIndex + 13, strings[59], cellFormat);
      overviewSheet.addCell(phoneNote);

      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[58]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      below100Count = below300Count = below1000Count = atLeast1000Count = 0;
      atMost250Count = atMost300Count = atMost400Count = 0;
      extraCount = 0;
      // Local counters rather than shared tallies, since only this block reports them.
      int atLeas0k = 0;
      int atMost20 = 0;
      int atMost40 = 0;

      ResultSet auditSet = pullAudit.executeQuery();
      while (auditSet.next())
      {
        int mobile = auditSet.getInt(2);
        if (mobile == 1)
        {
          continue;
        }
        if (mobile == 2)
        {
          continue;
        }
        int paidSeconds = auditSet.getInt(1);
        if (paidSeconds <= 0)
        {
          continue;
        }
        if (paidSeconds < 100)
        {
          below100Count++;
        }
        else if (paidSeconds < 300)
        {
          below300Count++;
        }
        else if (paidSeconds < 1000)
        {
          below1000Count++;
        }
        else
        {
          atLeast1000Count++;
        }
        if (paidSeconds <= 250)
        {
          atMost250Count++;
        }
        if (paidSeconds <= 300)
        {
          atMost300Count++;
        }
        if (paidSeconds <= 400)
        {
          atMost400Count++;
        }
        // Columns 3 and 4 hold the two ratios; only rows that passed the value and positive-amount
        // filters above reach these tests.
        double phoneRatio = auditSet.getDouble(3);
        double emailRatio = auditSet.getDouble(4);
        // Counts rows where both ratios lie strictly between 0 and 0.4. Example: ratios 0.3 and
        // 0.1 count here, and also in atMost20 because 0.1 is under 0.2.
        if (phoneRatio > 0 && emailRatio > 0 && phoneRatio < 0.4 && emailRatio < 0.4)
        {
          atMost40++;
        }
        if (emailRatio > 0 && emailRatio < 0.2)
        {
          atMost20++;
        }
        // Counts phone ratios above 2; the three checks are independent, so one row can add to
        // several counts.
        if (phoneRatio > 0 && phoneRatio > 2)
        {
          atLeas0k ++;
        }
      }
      auditSet.close();
      pullAudit.close();
      writeBucketRow();
      // Written after writeBucketRow even if that returned early; with a zero bucket total these
      // counts are zero too, since only rows that reached the buckets are checked.
      Number ratios = new Number(1, rowIndex + 11, atMost40, cellFormat);
      overviewSheet.addCell(ratios);
      ratios = new Number(1, rowIndex + 12, atMost20, cellFormat);
      overviewSheet.addCell(ratios);
      ratios = new Number(1, rowIndex + 13, atLeas0k, cellFormat);
      overviewSheet.addCell(ratios);
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Fourth block, rows 37 to 46. It counts rows from another statement, with second-column values
   * 1 and 2 excluded.
   */
  void writeMonthlyTotals()
  {
    rowIndex = 36;
    try
    {
      writeTallyHeader(strings[39]);
      // writeWeeklyTotals uses the same statement text but keeps the opposite rows.
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[38]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      below100Count = below300Count = below1000Count = atLeast1000Count = 0;
      atMost250Count = atMost300Count = atMost400Count = 0;
      extraCount = 0;
      ResultSet auditSet = pullAudit.executeQuery();
      while (auditSet.next())
      {
        int mobile = auditSet.getInt(2);
        if (mobile == 1)
        {
           continue;
        }
        if (mobile == 2)
        {
           continue;
        }
        int paidSeconds = auditSet.getInt(1);
        if (paidSeconds <= 0)
        {
          continue;
        }
        if (paidSeconds < 100)
        {
          below100Count++;
        }
        else if (paidSeconds < 300)
        {
          below300Count++;
        }
        else if (paidSeconds < 1000)
        {
          below1000Count++;
        }
        else
        {
          atLeast1000Count++;
        }
        if (paidSeconds <= 250)
        {
          atMost250Count++;
        }
        if (paidSeconds <= 300)
        {
          atMost300Count++;
        }
        if (paidSeconds <= 400)
        {
          atMost400Count++;
        }
      }
      auditSet.close();
      pullAudit.close();
      writeBucketRow();
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Fifth block, rows 47 to 56. From the statement shared with writeMonthlyTotals it keeps only
   * rows whose second column is 1 or 2.
   */
  void writeWeeklyTotals()
  {
    rowIndex = 46;
    try
    {
      writeTallyHeader(strings[56]);
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[38]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      below100Count = below300Count = below1000Count = atLeast1000Count = 0;
      atMost250Count = atMost300Count = atMost400Count = 0;
      extraCount = 0;
      ResultSet auditSet = pullAudit.executeQuery();
      while (auditSet.next())
      {
        int mobile = auditSet.getInt(2);
        if (mobile >= 1)
        {
          if (mobile <= 2)
          {
            int paidSeconds = auditSet.getInt(1);
            if (paidSeconds > 0)
            {
              if (paidSeconds < 100)
              {
                below100Count++;
              }
              else if (paidSeconds < 300)
              {
                below300Count++;
              }
              else if (paidSeconds < 1000)
              {
                below1000Count++;
              }
              else
              {
                atLeast1000Count++;
              }
              if (paidSeconds <= 250)
              {
                atMost250Count++;
              }
              if (paidSeconds <= 300)
              {
                atMost300Count++;
              }
              if (paidSeconds <= 400)
              {
                atMost400Count++;
              }
            }
          }
        }
      }
      auditSet.close();
      pullAudit.close();
      writeBucketRow();
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Writes the block title one row below rowIndex and eight labels at offsets 3 to 10, then widens
   * column 0 to 40. writeBucketRow fills only offsets 3 to 9, so the label at offset 10 gets no
   * value from it.
   */
  private void writeTallyHeader(String title) throws Exception
  {
    Label totalsTitle = new Label(0, rowIndex + 1, title, titleFormat);
    overviewSheet.addCell(totalsTitle);
    Label doneRow = new Label(0, rowIndex + 3, strings[69], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 4, strings[71], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 5, strings[66], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 6, strings[64], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 7, strings[70], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 8, strings[67], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 9, strings[68], cellFormat);
    overviewSheet.addCell(doneRow);
    doneRow = new Label(0, rowIndex + 10, strings[65], cellFormat);
    overviewSheet.addCell(doneRow);
    overviewSheet.setColumnView(0, 40);
  }

  /**
   * Puts the four exclusive counts at offsets 3 to 6 and three cumulative percentages at offsets 7
   * to 9, all in column 1.
   */
  private void writeBucketRow() throws Exception
  {
    Number bucketRow = new Number(1, rowIndex + 3, below100Count, cellFormat);
    overviewSheet.addCell(bucketRow);
    bucketRow = new Number(1, rowIndex + 4, below300Count, cellFormat);
    overviewSheet.addCell(bucketRow);
    bucketRow = new Number(1, rowIndex + 5, below1000Count, cellFormat);
    overviewSheet.addCell(bucketRow);
    bucketRow = new Number(1, rowIndex + 6, atLeast1000Count, cellFormat);
    overviewSheet.addCell(bucketRow);
    // The sum of the exclusive buckets equals the number of rows tallied, since each tallied row
    // lands in exactly one of them.
    int totalRow = below100Count + below300Count + below1000Count + atLeast1000Count;
    // With nothing tallied the percentages are skipped to avoid dividing by zero, which leaves
    // offsets 7 to 9 blank.
    if (totalRow <= 0)
    {
      return;
    }
    // Integer percentage rounded down: 3 of 8 rows at or under 250 gives 300 / 8 = 37.
    bucketRow = new Number(1, rowIndex + 7, (atMost250Count * 100) / totalRow, cellFormat);
    overviewSheet.addCell(bucketRow);
    bucketRow = new Number(1, rowIndex + 8, (atMost300Count * 100) / totalRow, cellFormat);
    overviewSheet.addCell(bucketRow);
    bucketRow = new Number(1, rowIndex + 9, (atMost400Count * 100) / totalRow, cellFormat);
    overviewSheet.addCell(bucketRow);

    // Empty cells in column 2 beside each percentage carry the cell format.
    Label unusedLabels = new Label(2, rowIndex + 7, "", cellFormat);
    overviewSheet.addCell(unusedLabels);
    unusedLabels = new Label(2, rowIndex + 8, "", cellFormat);
    overviewSheet.addCell(unusedLabels);
    unusedLabels = new Label(2, rowIndex + 9, "", cellFormat);
    overviewSheet.addCell(unusedLabels);
  }

  /**
   * Fills the rates sheet: eleven labelled lines at rows 3 to 13, each giving the percentage of
   * counted leads with any of three flags set. Only the first row of each consecutive run of one
   * lead is used.
   */
  void writeCategoryRates()
  {
    try
    {
      Label ratesTitle = new Label(0, 1, strings[3], titleFormat);
      ratesSheet.addCell(ratesTitle);
      Label subTitle = new Label(0, 3, strings[10], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 4, strings[5], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 5, strings[13], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 6, strings[4], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 7, strings[12], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 8, strings[8], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 9, strings[9], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 10, strings[11], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 11, strings[15], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 12, strings[7], cellFormat);
      ratesSheet.addCell(subTitle);
      subTitle = new Label(0, 13, strings[14], cellFormat);
      ratesSheet.addCell(subTitle);
      ratesSheet.setColumnView(0, 80);
      // Binds the window dates. Columns used are the lead key (2), values 4, 5 and 6, the amount
      // (7), the result (8) and flags 9 to 11; the result sits in column 8 here but in column 7 on
      // the summary query.
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(strings[6]);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      ResultSet auditSet = pullAudit.executeQuery();
      //
      // line 0 counts every row; lines 1-5 and 6-10 split the categories by amount <= 300 or above
      //
      int[] lineAudits = new int[11];
      int[] linePassed = new int[11];
      int lastLead = -1;
      while (auditSet.next())
      {                               // list each lead once, add category
        int leadIndex = auditSet.getInt(2);
        if (lastLead == leadIndex)
        {
          continue;
        }
        lastLead = leadIndex;
        // Category -1 means none. Both values positive with no known result gives 2, column 6
        // alone gives 0, column 4 alone gives 1, both with a known result gives 3, and column 6
        // alone with a known result gives 4. A column-5 value above 84 also gives 4. Example: 4 =
        // 1.5, 6 = 0, result 1 matches nothing, so the lead is skipped.
        int metric = -1;
        if (auditSet.getDouble(5) > 84)
        {
          metric = 4;
        }
        else
        {
          boolean hasValue6 = auditSet.getDouble(6) > 0;
          boolean hasValue4 = auditSet.getDouble(4) > 0;
          int result = auditSet.getInt(8);
          boolean resultKnown = result == 1 || result == 2;
          if (hasValue6 && hasValue4 && !resultKnown)
          {
            metric = 2;
          }
          else if (hasValue6 && !resultKnown)
          {
            metric = 0;
          }
          else if (hasValue4 && !resultKnown)
          {
            metric = 1;
          }
          else if (hasValue6 && hasValue4 && resultKnown)
          {
            metric = 3;
          }
          else if (hasValue6 && !hasValue4 && resultKnown)
          {
            metric = 4;
          }
        }
        if (metric < 0)
        {
             continue;
        }
        // A lead counts as flagged when any of the boolean columns 9, 10 or 11 is true.
        boolean flagged = false;
        if (auditSet.getBoolean(9))
        {
          flagged = true;
        }
        if (auditSet.getBoolean(10))
        {
          flagged = true;
        }
        if (auditSet.getBoolean(11))
        {
          flagged = true;
        }
        lineAudits[ 0 ] ++;
        if (flagged)
        {
          linePassed[ 0 ] ++;
        }
        int earthlyAmount = auditSet.getInt(7);
        if (metric == 2)
        {
          if (earthlyAmount <= 300)
          {
            lineAudits[ 1 ] ++;
            if (flagged)
            {
               linePassed[ 1 ] ++;
            }
          }
          else
          {
            lineAudits[ 6 ] ++;
            if (flagged)
            {
               linePassed[ 6 ] ++;
            }
          }
        }
        else if (metric == 3)
        {
          if (earthlyAmount <= 300)
          {
            lineAudits[ 2 ] ++;
            if (flagged)
            {
               linePassed[ 2 ] ++;
            }
          }
          else
          {
            lineAudits[ 7 ] ++;
            if (flagged)
            {
               linePassed[ 7 ] ++;
            }
          }
        }
        else if (metric == 1)
        {
          if (earthlyAmount <= 300)
          {
            lineAudits[ 3 ] ++;
            if (flagged)
            {
               linePassed[ 3 ] ++;
            }
          }
          else
          {
            lineAudits[ 8 ] ++;
            if (flagged)
            {
               linePassed[ 8 ] ++;
            }
          }
        }
        else if (metric == 0)
        {
          if (earthlyAmount <= 300)
          {
            lineAudits[ 4 ] ++;
            if (flagged)
            {
               linePassed[ 4 ] ++;
            }
          }
          else
          {
            lineAudits[ 9 ] ++;
            if (flagged)
            {
               linePassed[ 9 ] ++;
            }
          }
        }
        else if (metric == 4)
        {
          if (earthlyAmount <= 300)
          {
            lineAudits[ 5 ] ++;
            if (flagged)
            {
               linePassed[ 5 ] ++;
            }
          }
          else
          {
            lineAudits[ 10 ] ++;
            if (flagged)
            {
               linePassed[ 10 ] ++;
            }
          }
        }
      }
      auditSet.close();
      pullAudit.close();
      // Line i is written to row i + 3, matching the labels at rows 3 to 13.
      int total = 0;
      while (total < lineAudits.length)
      {                                                        // write one percentage per line
        double donecount = 0.0;
        if (lineAudits[total] > 0)
        {
          // The division is done in integers before becoming a double, so 2 flagged of 3 gives 66,
          // not 66.67; a line with no leads reports 0.
          donecount = (100 * linePassed[total]) / lineAudits[total];
        }
        Number linearatio = new Number(1, total + 3, donecount, cellFormat);
        ratesSheet.addCell(linearatio);
        Label labelName = new Label(2, total + 3, "", cellFormat);
        ratesSheet.addCell(labelName);
        total++;
      }
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Loads one AuditRow per query row and merges a state and result into each from a second query.
   * Only rows that reached state 2 are written to the detail sheet, starting at row 4.
   */
  void writeRowDetails()
  {
    try
    {
      String query = strings[51];
      // The statement text joins two table entries, and only the joined text is bound to the
      // window dates.
      String url = query + strings[47];
      ArrayList<AuditRow> auditData = new ArrayList<AuditRow>();
      PreparedStatement pullAudit = AGlobal.getConnection().prepareStatement(url);
      pullAudit.setDate(1, startDate);
      pullAudit.setDate(2, endDate);
      ResultSet auditRows = pullAudit.executeQuery();
      while (auditRows.next())
      {
        AuditRow auditRow = new AuditRow(this);
        auditRow.id = auditRows.getInt(1);
        auditRow.group = auditRows.getInt(2);
        auditRow.label = auditRows.getString(3);
        auditRow.ratio = auditRows.getFloat(4);
        auditRow.count = auditRows.getInt(5);
        auditRow.score = auditRows.getFloat(6);
        auditRow.kind = auditRows.getInt(7);
        // Kind values above 2 are stored as 0 before they serve as a list index for column 4.
        if (auditRow.kind > 2)
        {
          auditRow.kind = 0;
        }
        auditRow.flag = auditRows.getInt(8);
        auditRow.value = auditRows.getFloat(9);
        auditRow.amount = auditRows.getFloat(10);
        auditData.add(auditRow);
      }
      auditRows.close();
      pullAudit.close();
      // This query binds no parameters, so the date window does not limit it.
      Statement pullAuditSet = AGlobal.getConnection().createStatement();
      ResultSet auditsetRows = pullAuditSet.executeQuery(strings[41]);
      int auditID;
      int answerID;
      // For each row of the second query, scans the list for the first row with the same id and
      // group; the cost grows with the product of both row counts.
      while (auditsetRows.next())
      {
        auditID = auditsetRows.getInt(1);
        answerID = auditsetRows.getInt(2);
        int k = 0;
        while (k < auditData.size())
        {
          AuditRow auditRow = auditData.get(k);
          if (auditRow.id == auditID && auditRow.group == answerID)
          {
             int state = auditsetRows.getInt(3);
             int result = auditsetRows.getInt(4);
             // State only rises: 1 lifts a row from 0, and 2 lifts it from 0 or 1 and records the
             // result. Once a row is at 2 later matches change nothing, so the first state-2 match
             // supplies the result.
             if (state == 1)
             {
               if (auditRow.state == 0)
               {
                 auditRow.state = 1;
               }
             }
             if (state == 2)
             {
                 if (auditRow.state < 2)
                 {
                   auditRow.state = 2;
                   auditRow.result = result;
                 }
             }
             break;       // only the first matching row is updated
          }
          k++;
        }
      }
      auditsetRows.close();
      pullAuditSet.close();
      /*
       * **************************** Write the rows ******************************
       */
      Label orderLabel = new Label(0, 1, strings[45], titleFormat);
      // Title goes at row 1 and nine headers at row 3; column 8 is widened to 30 for the result
      // text.
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(0, 3, strings[40], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(1, 3, strings[54], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(2, 3, strings[50], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(3, 3, strings[52], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(4, 3, strings[42], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(5, 3, strings[48], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(6, 3, strings[46], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(7, 3, strings[44], headerFormat);
      detailSheet.addCell(orderLabel);
      orderLabel = new Label(8, 3, strings[43], headerFormat);
      detailSheet.addCell(orderLabel);
      detailSheet.setColumnView(8, 30);
      rowIndex = 4;
      int k = 0;
      while (k  < auditData.size())
      {                                 // for each audit row
        AuditRow auditRow = auditData.get(k);
        // Rows still at state 0 or 1 are left out and take no sheet row, so the written rows stay
        // contiguous.
        if (auditRow.state >= 2)
        {
          orderLabel = new Label(0, rowIndex, auditRow.label, cellFormat);
          detailSheet.addCell(orderLabel);
          Number ratio = new Number(1, rowIndex, auditRow.ratio, cellFormat);
          detailSheet.addCell(ratio);
          Number passed = new Number(2, rowIndex, auditRow.count, cellFormat);
          detailSheet.addCell(passed);
          Number score = new Number(3, rowIndex, auditRow.score, cellFormat);
          detailSheet.addCell(score);

          // Lists.getListText turns kind and result into display text, using list names taken from
          // the table.
          orderLabel = new Label(4, rowIndex, Lists.getListText(strings[49], auditRow.kind), cellFormat);
          detailSheet.addCell(orderLabel);
          Number whence = new Number(5, rowIndex, auditRow.amount, cellFormat);
          detailSheet.addCell(whence);
          whence = new Number(6, rowIndex, auditRow.value, cellFormat);
          detailSheet.addCell(whence);
          whence = new Number(7, rowIndex, auditRow.flag, cellFormat);
          detailSheet.addCell(whence);
          orderLabel = new Label(8, rowIndex, Lists.getListText(strings[53], auditRow.result), cellFormat);
          detailSheet.addCell(orderLabel);
          rowIndex ++;
        }
        k++;
      }
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Gives the anomaly sheet and the same window to Anomaly and runs search1 before search2; an
   * exception in the first skips the second.
   */
  void runAnomalySearch()
  {
    try
    {
      Anomaly anomaly = new Anomaly(startDate, endDate, anomalySheet);
      anomaly.search1();
      anomaly.search2();
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Writes the workbook and then closes it; complete becomes true only if both succeed, so a
   * failed save leaves isComplete false.
   */
  void saveWorkbook()
  {
    try
    {
      workbook.write();
      workbook.close();
      complete = true;
    }
    catch (Exception ex)
    {
      ErrorReport.process(ex, strings[1]);
    }
  }

  /**
   * Runs the export without a user interface and waits for it to finish.
   */
  public static void main(String[] args) throws Exception
  {
    // Read before the constructor can raise instanceCount; a nonzero value makes the wait loop
    // return after its first sleep without exiting.
    int startCount = instanceCount;
    // Loads properties, the database connection, dictionary, text and lists first, because the
    // queries need the connection and the detail sheet reads Lists.
    AProperties.load();
    AProperties.setupConnection(0);
    Dictionary.load();
    Text.load();
    Lists.load();
    DanishAudit danish = new DanishAudit();
    // The output file name comes from the table.
    File daybook = new File(strings[62]);
    danish.run(daybook);
    // Polls every 10 ms until saveWorkbook has marked the export complete.
    while (!danish.isComplete())
    {
      Thread.sleep(10L);
      if (startCount != 0)
      {
        return;
      }
    }
    // System.exit ends the process even while other non-daemon threads are still running.
    System.exit(0);
  }
}
