/*
 * Builds the printable audit report for an AuditFrame. createReport sets margins, then adds a
 * header with a title resource and an optional customer name, and a footer with two texts. Unless
 * AuditFrame.loaded is set, it then adds a body of eight sections in loop order. Sections 0 and 1
 * lay out HTML through PFHtmlParser, while sections 2 to 7 each register a page painter that is
 * handed this printer. The report and baseFont used throughout are inherited, not declared here.
 */
package com.miroria.app.audit;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFFooter;
import com.miroria.api.print.framework.PFHeader;
import com.miroria.api.print.framework.PFHtmlParser;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.Report;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.app.print.Printer;

import javax.swing.JDialog;

class AuditPrinter extends Printer {

  public AuditPrinter(AuditFrame p_auditFrame) {
    auditFrame = p_auditFrame;
  }

  /**
   * Leaves the print dialog as it is; no extra controls are added.
   */
  @Override
  public void
  initDialog(JDialog p_dialog) {
  }

  /**
   * Source of the audit HTML and of the summary panels read while the body is built.
   */
  protected AuditFrame auditFrame;

  /**
   * The header font is baseFont's size plus three points. It stays current on the report until
   * buildFooter switches back to baseFont.
   */
  private void
  buildHeader() {
    PFHeader header = report.addHeader(Report.PageType.ALL);
    report.setFont(new FontItem(strings[6], 1, baseFont.getSize() + 3));
    report.getDocument().setDocumentName(strings[3]);
    StringBuilder text = new StringBuilder(AuditFrame.getResource().getString(strings[4]));
    String customer = MiroriaLicense.getCustomerName();
    if ((AuditFrame.loaded || customer != null) && customer.length() > 0) {
      text.append(strings[5]).append(customer);
    }
    PFString pfString = new PFString(text.toString(), report.getAttributes());
    pfString.setHorizontalFill(true);
    pfString.setVerticalFill(true);
    pfString.setHorizontalAlignment(PFAlignment.LEFT_JUSTIFIED);
    header.setHeight(new PFInchUnit(0.3));
    header.add(pfString);
    header.addSeparator(0.3);
  }

  /**
   * Restores baseFont first so the footer does not inherit the larger header font. It then puts a
   * left-justified text from the Printer resources and a right-justified text from the AuditFrame
   * resources into the same 0.2-inch footer, both centered vertically.
   */
  private void
  buildFooter() {
    PFFooter footer = report.addFooter(Report.PageType.ALL);
    report.setFont(baseFont);
    footer.addSeparator(0.5);
    PFString pfString = new PFString(Printer.getResource().getString(strings[7]), report.getAttributes());
    pfString.setHorizontalFill(true);
    pfString.setVerticalFill(true);
    pfString.setHorizontalAlignment(PFAlignment.LEFT_JUSTIFIED);
    pfString.setVerticalSticky(PFPrintObject.Sticky.CENTER);
    footer.setHeight(new PFInchUnit(0.2));
    footer.setHorizontalFill(true);
    footer.add(pfString);
    // Center justification is still set when this method returns; createReport resets it to left
    // before any body content is added.
    report.setJustification(PFAlignment.CENTER_JUSTIFIED);
    pfString = new PFString(AuditFrame.getResource().getString(strings[8]), report.getAttributes());
    pfString.setHorizontalFill(true);
    pfString.setVerticalFill(true);
    pfString.setHorizontalAlignment(PFAlignment.RIGHT_JUSTIFIED);
    pfString.setVerticalSticky(PFPrintObject.Sticky.CENTER);
    footer.setHeight(new PFInchUnit(0.2));
    footer.setHorizontalFill(true);
    footer.add(pfString);
  }

  @Override
  public Report
  createReport() {
    // Read once before the loop, so the body gets either every section or none.
    boolean flag = AuditFrame.loaded;
    setReportMargins();
    buildHeader();
    buildFooter();
    report.setJustification(PFAlignment.LEFT_JUSTIFIED);
    report.setLineSpacing(1.5f);
    for (int i = 0; i < 8; i++) {
      // the control flag leaves the report body empty
      if (flag) {
        break;
      }
      // Page breaks come before sections 1, 2, 4 and 6. The summary gets its own page, and
      // sections 2–3, 4–5 and 6–7 each follow one break.
      if (i == 1) {
        report.addNewPage();
      }
      if (i == 2) {
        report.addNewPage();
      }
      if (i == 4) {
        report.addNewPage();
      }
      if (i == 6) {
        report.addNewPage();
      }
      if (i == 8) {
        report.addNewPage();
      }
      // Section 0 is the audit text itself: setAudit returns HTML, which is laid out two blank
      // lines below the header.
      if (i == 0) {
        report.setFont(baseFont);
        report.addNewLine(2);
        String s = auditFrame.setAudit();
        PFHtmlParser pfp = new PFHtmlParser(s,report,baseFont);
        pfp.print();
      }
      if (i == 1) {
        report.setFont(baseFont);
        // Assembles one HTML document: the opening fragment strings[1], the frame's shared header,
        // strings[0], and the summaries of five panels in a fixed order, closed by strings[2].
        StringBuilder sb = new StringBuilder(strings[1]);
        AuditFrame.appendHeader(sb);
        sb.append(strings[0]);
        sb.append(auditFrame.ratePanel.summaryHtml());
        sb.append(auditFrame.valuePanel.Summary());
        sb.append(auditFrame.ratePanelMain.Summary());
        sb.append(auditFrame.countPanel.Summary());
        sb.append(auditFrame.chartPanel.Summary());
        sb.append(strings[2]);
        PFHtmlParser pfp = new PFHtmlParser(sb.toString(),report,baseFont);
        pfp.print();
      }
      if (i == 2)
        report.addPainter(new AuditPagePainter(this));
      if (i == 3)
        report.addPainter(new RightPagePainter(this));
      if (i == 4) {
        report.addNewLine(1);
        report.addPainter(new LeftPagePainter(this));
      }
      if (i == 5)
        report.addPainter(new ReportPainter(this));
      if (i == 6) {
        report.addNewLine(1);
        report.addPainter(new PageOnePainter(this));
      }
      if (i == 7)
        report.addPainter(new PageTwoPainter(this));
    }
    return report;
  }

  /**
   * Nine texts used as a font name (6), the document name (3), resource keys (4, 7, 8), the
   * customer separator (5) and HTML fragments (0 to 2). All are set in the static block below.
   */
  private static final String strings[];

  static {
    String[] s = new String[9];

    s[0] = decode("");
    s[1] = decode("");
    s[2] = decode("");
    s[3] = decode("");
    s[4] = decode("");
    s[5] = decode("");
    s[6] = decode("");
    s[7] = decode("");
    s[8] = decode("");

    strings = s;
  }

  // XOR-decodes a string literal
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 87; break;
        case 1: key = 106; break;
        case 2: key = 49; break;
        case 3: key = 103; break;
        default: key = 41;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }
}
