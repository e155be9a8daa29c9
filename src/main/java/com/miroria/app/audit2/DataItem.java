package com.miroria.app.audit2;

/** One examination of the biometry audit: the eight biometry values and the record's keys and status. */
public class DataItem extends com.miroria.app.audit.DataItem
{
    public int keyA;
    public int keyB;
    public String valueA;
    public float valueB;
    public float thirdValue = Float.NaN;
    public float fourthValue = Float.NaN;
    public float fifthValue = Float.NaN;
    public float sixthValue = Float.NaN;
    public float seventhValue = Float.NaN;
    public float eighthValue = Float.NaN;
    public float positiveValue;
    public float averageValue;
    public int status;
    public int count;
}
