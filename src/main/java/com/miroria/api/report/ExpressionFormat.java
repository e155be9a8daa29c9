package com.miroria.api.report;

/**
 * An expression of a report field with the format it is written in: the format is quoted text in which a $
 * stands for the value.
 */
class ExpressionFormat {

    final AbstractReport report;
    final String expression;
    final String format;

    ExpressionFormat(AbstractReport report, String expression, String quotedFormat) {
        this.report = report;
        this.expression = expression;
        String f = quotedFormat;
        if (f.startsWith("'"))
            f = f.substring(1);
        if (f.endsWith("'"))
            f = f.substring(0, f.length() - 1);
        this.format = f;
    }
}
