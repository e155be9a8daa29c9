package com.miroria.app.interfaces.ssi;

/** One result of the SSI result table: sample id, text, date and three values. */
class ResultRow
{
    final Request request;
    String id;
    String text;
    String date;
    String firstValue;
    String secondValue;
    String thirdValue;

    ResultRow(Request request)
    {
        this.request = request;
    }
}
