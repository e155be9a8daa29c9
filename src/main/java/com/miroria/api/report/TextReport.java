/*
 * Supplies plain text strings for the report base class, so the report reads as lines of text with
 * no markup. The header and every start marker are empty, while rows, titles, groups, text areas,
 * headings and blocks end in a line break. Reporter, chart and growth bar fields are reported as
 * not handled.
 */
package com.miroria.api.report;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.UserAction;

/**
 * Writes the report of a record as plain text: titles and rows end in line breaks, formatted text fields are
 * written as their text, and charts, growth bars and reporter fields are left out.
 */
public class TextReport extends AbstractReport {

    /**
     * A fixed \n rather than the platform line separator, so lines end the same way whatever the
     * platform.
     */
    private static final String NL = "\n";

    public TextReport(UserAction userAction, RecordTree records, boolean hidden) {
        super(userAction, records, hidden);
    }

    protected boolean isChartsHandled() {
        return false;
    }

    protected boolean isGrowthBarsHandled() {
        return false;
    }

    protected boolean isReporterHandled() {
        // Reporter fields are reported as not handled, yet handleReporter still converts them to
        // text if it is called.
        return false;
    }

    protected boolean isTextPaneHandled() {
        return true;
    }

    protected String handleReporter(Boolean hasLinks, Variable reporter) {
        return reporter == null ? "" : ReporterUtil.convertToText(reporter.toString());
    }

    protected String handleTextPane(Variable html) {
        // Turns the field's HTML into text with paragraphs and line breaks kept as line breaks; a
        // null field gives an empty string.
        return html == null ? "" : ReporterUtil.convertToText(html.toString());
    }

    protected StringBuilder reportHeader() {
        return new StringBuilder();
    }

    protected String reportFooter() {
        return "";
    }

    protected String endRow() {
        return NL;
    }

    protected String startTitle() {
        return "";
    }

    protected String endTitle() {
        return NL;
    }

    protected String endGroup() {
        return NL;
    }

    protected String startTextArea() {
        return "";
    }

    protected String endTextArea() {
        return NL;
    }

    protected String startDataCheckBox() {
        return "";
    }

    protected String endDataCheckBox() {
        return "";
    }

    protected String startHeadingCheckBox() {
        return "";
    }

    protected String endHeadingCheckBox() {
        return "";
    }

    protected String startNormalCheckBox() {
        return "";
    }

    protected String endNormalCheckBox() {
        return "";
    }

    protected String startNoGroup() {
        return "";
    }

    protected String endNoGroup() {
        return "";
    }

    protected String blockSeparator() {
        return NL;
    }

    protected String endHeading() {
        return NL;
    }

    protected String startHeading() {
        return "";
    }
}
