package com.miroria.app.workstats;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFFooter;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFHeader;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.PFTable;
import com.miroria.api.print.framework.PFTableCell;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.Report;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.DBClass;
import com.miroria.app.print.Printer;

import java.awt.Color;
import java.awt.Font;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JDialog;

/**
 * <p><tt>KC65Printer</tt> prints the KC-65 statistics report for a selected quarter.</p>
 *
 * <p>The report has a status section, a week bucket section, a month breakdown section,
 *    an age section and a category section.  All data is read from the database.</p>
 */


public class KC65Printer extends Printer {

  /** The variable options dialog */
  ReportOptions optionsDialog;

  /** The quarter start date */
  Date quarterStart;

  /** The quarter end date */
  Date quarterEnd;

  /** One month after the quarter start */
  Date middleDate;

  /** Bold font used for section headings */
  FontItem headerFont = new FontItem(strings[12], Font.BOLD, baseFont.getSize() + 1);

  /** Frame passed to new tables */
  private PFFrame frame = null;

  /** A report table */
  private PFTable table = null;

  /** Width of table columns */
  private PFUnit columnUnit = new PFInchUnit(0.0);

  /** Cells of a table row */
  private ArrayList<PFTableCell> rowCells = null;

  /** Report texts; each entry is stored XOR-encoded and decoded once when the class loads */
  private static final String[] strings;

  static {
    String[] encoded = new String[] {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    strings = decoded;
  }

  /**
   * Decode one entry of the string table with the five-value XOR key.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      int key;
      switch (pos % 5) {
        case 0: key = 14; break;
        case 1: key = 20; break;
        case 2: key = 81; break;
        case 3: key = 114; break;
        default: key = 39; break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Create and display the print options dialog.  On confirm, create a Report object.  Otherwise,
   * return.
   */
  public void doReport() {

    optionsDialog = new ReportOptions(this);
    optionsDialog.setVisible(true);

    // return if no report is confirmed and prepared
    if (optionsDialog.action < 0) return;
    report = createReport();
    if (report == null) return;
    report.setFont(baseFont);

    switch (optionsDialog.action) {

      case 0:
        report.getDocument().print();
        return;

      case 1:
        report.getDocument().showPageDialog(true);
        report.getDocument().showPrintDialog(true);
        report.getDocument().printPreview();
        return;

      default:
        return;
    }
  }

  private void buildHeader(){

    // create the new header
    PFHeader header = report.addHeader(Report.PageType.ALL);
    header.setHeight(new PFInchUnit(0.2));
    header.setHorizontalFill(true);

    // start with a bigger font for the customer name
    report.setFont(new FontItem(strings[12],Font.BOLD,baseFont.getSize()+3));

    // add the standard header data
    String left = strings[13] + MiroriaLicense.getCustomerName() + "\n";
    PFString str = new PFString(left, report.getAttributes());
    str.setHorizontalFill(true);
    str.setVerticalFill(true);
    str.setHorizontalAlignment(PFAlignment.LEFT_JUSTIFIED);
    str.setVerticalSticky(PFPrintObject.Sticky.CENTER);
    header.add(str);
    report.getDocument().setDocumentName(strings[13] + MiroriaLicense.getCustomerName());

    // switch to the heading font
    report.setFont(headerFont);

    // display the selected period and year on the right
    String right = optionsDialog.periodLabel + strings[14] + optionsDialog.year;
    str = new PFString(right, report.getAttributes());
    str.setHorizontalFill(true);
    str.setVerticalFill(true);
    str.setHorizontalAlignment(PFAlignment.RIGHT_JUSTIFIED);
    str.setVerticalSticky(PFPrintObject.Sticky.CENTER);
    header.add(str);

    // add a separator(underline) below the header
    header.addSeparator(.5);

  }

  private void buildFooter(){

    // create the new footer
    PFFooter footer = report.addFooter(Report.PageType.ALL);
    report.setFont(baseFont);

    // add a separator(underline) above the footer text
    footer.addSeparator(.5);

    String left = Printer.getResource().getString(strings[33]);
    PFString str = new PFString(left, report.getAttributes());
    str.setHorizontalFill(true);
    str.setVerticalFill(true);
    str.setHorizontalAlignment(PFAlignment.LEFT_JUSTIFIED);
    str.setVerticalSticky(PFPrintObject.Sticky.CENTER);
    footer.setHeight(new PFInchUnit(0.2));
    footer.setHorizontalFill(true);
    footer.add(str);

    // add the right justified footer text on each page
    report.setJustification(PFAlignment.CENTER_JUSTIFIED);
    String right = strings[34];
    str = new PFString(right, report.getAttributes());
    str.setHorizontalFill(true);
    str.setVerticalFill(true);
    str.setHorizontalAlignment(PFAlignment.RIGHT_JUSTIFIED);
    str.setVerticalSticky(PFPrintObject.Sticky.CENTER);
    footer.setHorizontalFill(true);
    footer.add(str);
  }

  /**
   * Create the report.
   *
   * @return        a paginated report, or null when the data could not be read
   */
  @Override
  public Report createReport() {

    report = new Report();

    //determine the dates that encompass the quarter
    Calendar cal = Calendar.getInstance();
    cal.set(optionsDialog.year, optionsDialog.quarter*3, 1);
    quarterStart=new Date(cal.getTime().getTime());
    cal.add(Calendar.MONTH, 1);
    middleDate=new Date(cal.getTime().getTime());
    cal.add(Calendar.MONTH, 2);
    quarterEnd=new Date(cal.getTime().getTime());

    // setup standard report margins
    setReportMargins();

	  // build the header and footer
	  buildHeader();
	  buildFooter();
    // default justification for main section is left
    report.setJustification(PFAlignment.LEFT_JUSTIFIED);

    try{
      Statement stmt = AGlobal.getConnection().createStatement();

      // print status section
      addStatusSection(stmt, report);

      // print week buckets
      addWeekBucketSection(stmt, report);
      report.addNewPage();

      // print month breakdown
      addMonthBreakdownSection(stmt, report);

      // print age section
      addAgeSection(stmt, report);
      report.addNewPage();

      // print category breakdown
      addCategorySection(stmt, report);

      stmt.close();

    }catch(Exception ex){
      ErrorReport.process(ex,strings[35]);
      return null;
    }

    return report;
  }

  /**
   * Add the Status section of the report
   */
  void addStatusSection(Statement stmt, Report report)throws Exception{
    columnUnit.setPoints(report.getPageWidth().getPoints()/11.0);

    report.setFont(headerFont);
    report.addNewLine(2);
    report.addText(strings[17]);
    report.addNewLine(1);
    report.setFont(baseFont);

    // do the calculations
    int[]count=new int[10];
    for(int j=0;j<count.length;j++){
      count[j]=0;
    }
    // step through the query results
    StringBuffer sql = new StringBuffer();
    sql.append(strings[31]);
    sql.append(strings[32]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(), this.quarterStart.toString()));
    sql.append(strings[21]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(), this.quarterEnd.toString()));
    ResultSet invoices = stmt.executeQuery(sql.toString());
    while(invoices.next()){
      int Status = invoices.getInt(1);
      String purge=invoices.getString(2);

      // invoices matching either purge marker are counted on their own
      if((purge != null && purge.equalsIgnoreCase(strings[26])) ||
         (purge != null && purge.equalsIgnoreCase(strings[27]))) {
        count[8]++;
      } else {
        // The rest are counted by invoice status
        switch(Status){
          case 3: count[0]++; break;
          case 4: count[1]++; break;
          case 5: count[2]++; break;
          case 6: count[3]++; break;
          case 7: count[4]++; break;
          case 8: case 11: count[5]++; break;
          case 9: case 10: count[6]++; break;
          default: count[7]++; break;
        }
        // every invoice that is not purged counts toward this total
        count[9]++;
      }
    }
    invoices.close();

    // add the results to the list of rows
    String[]labels=new String[]{strings[28],strings[18],strings[16],
        strings[19],
        strings[22],strings[29],strings[24],
        strings[25],strings[20],strings[15],strings[0]};
    table=report.addTable(frame);
    table.setBorderColor(Color.black);
    table.setBorderStyle(15);
    for(int i=0;i<4;i++){
      // create each row
      rowCells=new ArrayList<PFTableCell>();

      for(int j=0;j<labels.length;j++){
         PFTableCell tableCell = new PFTableCell();
         // first row is labels
         switch(i){
           case 0: tableCell.setText(labels[j]);
                   table.addColumn(columnUnit, PFAlignment.LEFT_JUSTIFIED);
                   tableCell.setBackgroundColor(new Color(190,190,190));
                   break;
           // counts by status
           case 1: if(j==0) { tableCell.setText(strings[23]); tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED); }
                   else if(j!=9) { tableCell.setText(Integer.toString(count[j - 1])); tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED); }
                   else{
                     tableCell.setText("");
                   }
                   break;
            // purged invoices
           case 2: if(j==0) { tableCell.setText(strings[30]); tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED); }
                   else if(j>=9) { tableCell.setText(Integer.toString(count[8])); tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED); }
                   else{
                      tableCell.setText("");
                   }
                   break;
            // totals
           case 3: if(j==0) { tableCell.setText(strings[0]); tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED); }
                   else if(j<10) { tableCell.setText(Integer.toString(count[j - 1])); tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED); }
                   else if(j==10){
                      tableCell.setText(Integer.toString(count[8]+count[9]));
                     tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
                   } else{
                      tableCell.setText("");
                   }
           break;
         }
         rowCells.add(tableCell);
      }
      table.addRow(rowCells.iterator());
    }

  }

  /**
   * Add the Week Bucket section of the report
   */
  void addWeekBucketSection(Statement stmt, Report report)throws Exception{
    columnUnit.setPoints(report.getPageWidth().getPoints()/8.0);

    report.setFont(headerFont);
    report.addNewLine(3);
    report.addText(strings[60]);
    report.addNewLine(1);
    report.setFont(baseFont);

    // do the calculations
    int[][]cell=new int[6][5];
    // rows are categories, columns are week buckets
    for(int i=0;i<6;i++){
      for(int j=0;j<5;j++){
        cell[i][j]=0;
      }
    }

    // step through the query results
    StringBuffer sql = new StringBuffer();
    sql.append(strings[52]);
    sql.append(strings[54]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(), quarterStart.toString()));
    sql.append(strings[21]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(), quarterEnd.toString()));
    ResultSet invoices=stmt.executeQuery(sql.toString());
    while(invoices.next()) {
	    Date paidD = invoices.getDate(5);
	    Date claimD = invoices.getDate(4);

	    if (paidD == null) {
		    paidD = invoices.getDate(3);
	    }

	    // use elapsed weeks between the two dates
	    int weeks = 0;
	    if (paidD == null || claimD == null) {
	    } else {
		    weeks = DateDiff.getDiff(Calendar.DATE, paidD, claimD) / 7;
	    }

        // bucket the weeks: under 2, under 4, under 8, under 12 and 12 or more
        int col = 0;
        if (weeks < 2) {
            col = 0;
        } else if (weeks < 4) {
		    col = 1;
	    } else if (weeks < 8) {
		    col = 2;
	    } else if (weeks < 12) {
		    col = 3;
	    } else col = 4;

        int Status = invoices.getInt(1);
        String purge=invoices.getString(2);

        // invoices matching either purge marker are counted in their own row
        if((purge != null && purge.equalsIgnoreCase(strings[26])) ||
           (purge != null && purge.equalsIgnoreCase(strings[27]))) {
          cell[5][col]++;
        }else {
          switch (Status) {
            case 3: cell[0][col]++;
              break;
            case 4:
            case 5: cell[1][col]++;
              break;
            case 6:
            case 7: cell[2][col]++;
              break;
            case 8:
            case 9:
            case 10:
            case 11: cell[3][col]++;
              break;
            default: cell[4][col]++;
              break;
          }
        }
     }
     invoices.close();

    // setup report
    String[] labels=new String[]{strings[56],strings[18],
                                 strings[59],strings[57],strings[53],
                                 strings[20],
                                 strings[55], strings[58]};
    String[] rows=new String[]{"",strings[9],strings[10],strings[1],strings[6],strings[5],strings[0]};
    table=report.addTable(frame);
    table.setBorderColor(Color.black);
    table.setBorderStyle(15);
    for(int i=0;i<rows.length;i++){
      // create each row
      rowCells=new ArrayList<PFTableCell>();

      for(int j=0;j<labels.length;j++){
        PFTableCell tableCell = new PFTableCell();
        // first row is labels
        if(i==0){
          tableCell.setText(labels[j]);
          tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
          table.addColumn(columnUnit, PFAlignment.LEFT_JUSTIFIED);
          tableCell.setBackgroundColor(new Color(190,190,190));
        }else if (i==6){
          //row totals
          if (j==0){
             tableCell.setText(rows[i]);
             tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
          }else if (j==7){
            // grand total
            int total=0;
            for (int z=0;z<6;z++)
               for (int y=0;y<5;y++)
                 total+=cell[z][y];
            tableCell.setText(Integer.toString(total));
            tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
          }else if (j<7){
            int total=0;
            for (int z=0;z<5;z++)
              total+=cell[j-1][z];
            tableCell.setText(Integer.toString(total));
            tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
          }else
              tableCell.setText("");
        } else if (i<6){
          if(j==0){
            tableCell.setText(rows[i]);
            tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
          }else if (j<7)  {
            tableCell.setText(Integer.toString(cell[j-1][i-1]));
            tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
          }else if (j==7){
            int total=0;
            for (int z=0;z<6;z++)
              total+=cell[z][i-1];
            tableCell.setText(Integer.toString(total));
            tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
          } else
            tableCell.setText("");
        }
        rowCells.add(tableCell);
      }
      table.addRow(rowCells.iterator());
    }
  }

  /**
   * Add the Month breakdown section of the report
   */
  void addMonthBreakdownSection(Statement stmt, Report report)throws Exception{
    columnUnit.setPoints(report.getPageWidth().getPoints()/7.0);

    report.setFont(headerFont);
    report.addNewLine(2);
    report.addText(strings[64]);
    report.addNewLine(1);
    report.setFont(baseFont);

    // do the calculations
    int[][]count=new int[10][6];
    // the last row and the last column hold totals
    for(int i=0;i<10;i++){
      for(int j=0;j<6;j++){
        count[i][j]=0;
      }
    }
    // step through the query results
    StringBuffer sql = new StringBuffer();
    sql.append(strings[72]);
    sql.append(strings[61]);
    sql.append(strings[77]);
    sql.append(strings[65]);
    sql.append(strings[79]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(), this.quarterStart.toString()));
    sql.append(strings[21]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(),  this.quarterEnd.toString()));
    ResultSet invoices=stmt.executeQuery(sql.toString());
    while(invoices.next()){
        int Status=invoices.getInt(1);
        String purge=invoices.getString(2);
        int open=invoices.getInt(3);
        int purged=invoices.getInt(4);
        // values above 1000 are treated as 6
        if (purged > 1000) purged = 6;
        // skip records without a status
        if (Status == 0)
          continue;
        // pick the column from the open and purged values
        int col = 0;
        if(open <= 1 && purged != 6) {
          col = 0;
        } else if (open <= 1 && purged == 6) {
          col = 1;
        }else if (open == 2) {
          col = 2;
        }else if (open == 3) {
          col = 3;
        }else {
          col = 4;
        }
        // update the correct cell
        if((purge != null && purge.equalsIgnoreCase(strings[26])) ||
           (purge != null && purge.equalsIgnoreCase(strings[27])))
        {
          count[8][col] += 1;
          count[8][5] += 1;
          count[9][col] += 1;
        } else {
          switch(Status){
            case 3: count[0][col]+=1; count[0][5]+=1; count[9][col]+=1; break;
            case 4: count[1][col]+=1; count[1][5]+=1; count[9][col]+=1; break;
            case 5: count[2][col]+=1; count[2][5]+=1; count[9][col]+=1; break;
            case 6: count[3][col]+=1; count[3][5]+=1; count[9][col]+=1; break;
            case 7: count[4][col]+=1; count[4][5]+=1; count[9][col]+=1; break;
            case 8: case 11: count[5][col]+=1; count[5][5]+=1; count[9][col]+=1; break;
            case 9: case 10: count[6][col]+=1; count[6][5]+=1; count[9][col]+=1; break;
            default: count[7][col]+=1; count[7][5]+=1; count[9][col]+=1; break;
          }
        }
      count[9][5]+=1;
    }
    invoices.close();

    // add rows for every invoice status
    String[]labels=new String[]{strings[78],strings[63],strings[39],
                               strings[73],strings[71],strings[20],strings[69]};
    String[]rows=new String[]{"",strings[75],strings[62],strings[68],strings[70],
                                 strings[67],
                                 strings[76],strings[66],
                                 strings[20],strings[74],strings[0]};
    table=report.addTable(frame);
    table.setBorderColor(Color.black);
    table.setBorderStyle(15);
    for(int i=0;i<rows.length;i++){
      // create each row
      rowCells=new ArrayList<PFTableCell>();

      for(int j=0;j<labels.length;j++){
          PFTableCell tableCell = new PFTableCell();
          // first row is labels
          if (i == 0) {
            tableCell.setText(labels[j]);
            tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
            table.addColumn(columnUnit, PFAlignment.LEFT_JUSTIFIED);
            tableCell.setBackgroundColor(new Color(190,190,190));
          } else if (j == 0) {
            tableCell.setText(rows[i]);
            tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
          } else {
           tableCell.setText(Integer.toString(count[i - 1][j - 1]));
           tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
          }
        rowCells.add(tableCell);
      }
      table.addRow(rowCells.iterator());
    }
  }

  /**
   * Add the Age section of the report
   */
  void addAgeSection(Statement stmt, Report report)throws Exception{
    columnUnit.setPoints(report.getPageWidth().getPoints()/2.0);

    report.setFont(headerFont);
    report.addNewLine(3);
    report.addText(strings[11]);
    report.addNewLine(1);
    report.setFont(baseFont);

    // do the calculations
    int[]cell=new int[6];
    // five week buckets, the last entry is the total
    for(int j=0;j<6;j++){
        cell[j]=0;
    }
    // step through the query results
    StringBuffer sql = new StringBuffer();
    sql.append(strings[7]);
    sql.append(strings[8]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(), quarterStart.toString()));
    sql.append(strings[2]);
    sql.append(DBClass.dateLiteral(AProperties.DBType(),  middleDate.toString()));
    ResultSet invoices=stmt.executeQuery(sql.toString());
    while(invoices.next()){
	Date claimD = invoices.getDate(1);
	Date paidD = invoices.getDate(2);
	//if one of them is null, eg nothing todo
	if (claimD == null || paidD == null)
          continue;

        // use elapsed weeks between the two dates
        int weeks = DateDiff.getDiff(Calendar.DATE, claimD, paidD) / 7;

        // bucket the weeks: up to 2, 4, 8, 12 and more than 12
        if (weeks < 0)
          // catch invalid results
          continue;
        else if (weeks <= 2)
          cell[0]+=1;
        else if (weeks <= 4)
          cell[1]+=1;
        else if (weeks <= 8)
          cell[2]+=1;
        else if (weeks <= 12)
          cell[3]+=1;
        else
          cell[4] += 1;

        // have a total of the week columns
        cell[5]+=1;
     }
     invoices.close();

    // now print a row for each bucket and one for the total
    String[] labels=new String[]{strings[4],strings[3]};
    String[] rows=new String[]{"",strings[9],strings[10],strings[1],strings[6],strings[5],strings[0]};
    table=report.addTable(frame);
    table.setBorderColor(Color.black);
    table.setBorderStyle(15);
    for(int i=0;i<rows.length;i++){
      // create each row
      rowCells=new ArrayList<PFTableCell>();

      for(int j=0;j<labels.length;j++){
        PFTableCell tableCell = new PFTableCell();
        // first row is labels
        if(i==0){
          tableCell.setText(labels[j]);
          tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
          table.addColumn(columnUnit, PFAlignment.LEFT_JUSTIFIED);
          tableCell.setBackgroundColor(new Color(190,190,190));
        } else if (j==0){
          tableCell.setText(rows[i]);
          tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
        } else {
          tableCell.setText(Integer.toString(cell[i-1]));
          tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
        }
        rowCells.add(tableCell);
      }
      table.addRow(rowCells.iterator());
    }
  }

    /**
     * Add the Category section of the report
     */
    void addCategorySection(Statement stmt, Report report)throws Exception{
      columnUnit.setPoints(report.getPageWidth().getPoints()/4.0);

      report.setFont(headerFont);
      report.addNewLine(2);
      report.addText(strings[45]);
      report.addNewLine(1);
      report.setFont(baseFont);

      // do the calculations
      int[][]cell=new int[10][3];
      // the last row and the last column hold totals
      for(int i=0;i<10;i++){
        for(int j=0;j<3;j++){
          cell[i][j]=0;
        }
      }

      // step through the query results
      StringBuffer sql = new StringBuffer();
      sql.append(strings[38]);
      sql.append(strings[50]);
      sql.append(DBClass.dateLiteral(AProperties.DBType(), quarterStart.toString()));
      sql.append(strings[2]);
      sql.append(DBClass.dateLiteral(AProperties.DBType(),  middleDate.toString()));
      ResultSet invoices=stmt.executeQuery(sql.toString());
      while(invoices.next()){
          int purge=(invoices.getInt(1)==1)?0:1;
          int Status=invoices.getInt(2);

          if (Status<=0)
            continue; // skip records without a positive status

          switch(Status){
            case 9:  case 10:case 11:  case 17: cell[0][purge]+=1; cell[9][purge]+=1; cell[0][2]+=1; break;
            case 16:case 18: cell[1][purge]+=1; cell[9][purge]+=1; cell[1][2]+=1; break;
            case 8:  cell[2][purge]+=1; cell[9][purge]+=1; cell[2][2]+=1; break;
            case 7:  cell[3][purge]+=1; cell[9][purge]+=1; cell[3][2]+=1; break;
            case 6:  cell[4][purge]+=1; cell[9][purge]+=1; cell[4][2]+=1; break;
            case 13: case 14: cell[5][purge]+=1; cell[9][purge]+=1; cell[5][2]+=1; break;
            case 12:  cell[6][purge]+=1; cell[9][purge]+=1; cell[6][2]+=1; break;
            case 19: cell[7][purge]+=1; cell[9][purge]+=1; cell[7][2]+=1; break;
            case 20:  cell[8][purge]+=1; cell[9][purge]+=1; cell[8][2]+=1; break;
          }
        cell[9][2]+=1;
      }
      invoices.close();

      // add rows for every invoice status
      String[]labels=new String[]{
        strings[47],strings[39],strings[48],strings[37]
        };
      String[]rows=new String[]{
        "",strings[43],strings[41],strings[44],
        strings[46],strings[42],strings[49],strings[36],
        strings[51],strings[40],strings[0]
        };
      table=report.addTable(frame);
      table.setBorderColor(Color.black);
      table.setBorderStyle(15);
      for(int i=0;i<rows.length;i++){
        // create each row
        rowCells=new ArrayList<PFTableCell>();

        for(int j=0;j<labels.length;j++){
            PFTableCell tableCell = new PFTableCell();
            // first row is labels
            if(i==0){
              tableCell.setText(labels[j]);
              tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
              table.addColumn(columnUnit, PFAlignment.LEFT_JUSTIFIED);
              tableCell.setBackgroundColor(new Color(190,190,190));
            } else if(j==0){
              tableCell.setText(rows[i]);
              tableCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
            } else {
              tableCell.setText(Integer.toString(cell[i-1][j-1]));
              tableCell.setAlign(PFAlignment.RIGHT_JUSTIFIED);
            }
          rowCells.add(tableCell);
        }
        table.addRow(rowCells.iterator());
      }


    }


  /**
   * No initialization of dialogs required
   */
  @Override
  public void initDialog(JDialog dialog) {
  }

}
