/*
 * Supplies the HTML strings the report base class writes around each part of a record's report.
 * These are a document wrapper, h3 titles, bold headings and heading check boxes, and italic data
 * check boxes. Ungrouped parts go in paragraphs, rows end in line breaks and blocks are separated
 * by horizontal rules.
 */
package com.miroria.api.report;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.UserAction;

import java.io.File;

/**
 * Writes the report of a record as an HTML document: titles and headings in bold, rows as lines, formatted text
 * fields as their HTML, and chart bars as images in the given folder (none if it is null).
 */
public class HTMLReport extends AbstractReport {

    public HTMLReport(UserAction userAction, RecordTree records, boolean hidden, File imageFolder) {
        super(userAction, records, hidden);
        // Charts count as handled only when this folder is non-null, since isChartsHandled tests
        // it.
        tempDir = imageFolder;
    }

    protected boolean isChartsHandled() {
        return tempDir != null;
    }

    protected boolean isGrowthBarsHandled() {
        // Reports growth bars as not handled, whatever the image folder.
        return false;
    }

    protected boolean isReporterHandled() {
        return true;
    }

    protected boolean isTextPaneHandled() {
        return true;
    }

    protected String handleReporter(Boolean hasLinks, Variable reporter) {
        // Returns the body of the field's HTML, or its raw text when the parser throws; a null
        // field gives an empty string, and hasLinks is not used.
        return reporter == null ? "" : ReporterUtil.serialize(reporter.toString());
    }

    protected String handleTextPane(Variable html) {
        return html == null ? "" : ReporterUtil.serialize(html.toString());
    }

    protected StringBuilder reportHeader() {
        return new StringBuilder("<html><body>\n");
    }

    protected String reportFooter() {
        return "</body></html>\n";
    }

    protected String endRow() {
        return "<br>\n";
    }

    protected String startTitle() {
        return "<h3>";
    }

    protected String endTitle() {
        return "</h3>\n";
    }

    protected String endGroup() {
        return "</p>\n";
    }

    protected String startTextArea() {
        return "<div>";
    }

    protected String endTextArea() {
        return "</div>\n";
    }

    protected String startDataCheckBox() {
        return "<i>";
    }

    protected String endDataCheckBox() {
        return "</i>";
    }

    protected String startHeadingCheckBox() {
        return "<b>";
    }

    protected String endHeadingCheckBox() {
        return "</b>";
    }

    protected String startNormalCheckBox() {
        return "";
    }

    protected String endNormalCheckBox() {
        return "";
    }

    protected String startNoGroup() {
        return "<p>";
    }

    protected String endNoGroup() {
        return "</p>\n";
    }

    protected String blockSeparator() {
        return "<hr>\n";
    }

    protected String endHeading() {
        // Closes the bold tag that startHeading opens, then breaks the line.
        return "</b><br>\n";
    }

    protected String startHeading() {
        return "<b>";
    }
}
