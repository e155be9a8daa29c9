/*
 * Plain holder of a count, an amount and two strings, without behaviour.
 */
package com.miroria.api.chart;

class Record {
    public short count;
    public String text;
    public double amount;
    public String note;

    Record() {
    }
}
