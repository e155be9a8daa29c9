/*
 * Collects up to a fixed number of doubles and answers order-based queries on them: the i-th
 * smallest value and a linearly interpolated centile. Storage is allocated on the first add. A
 * sorted flag marks whether the stored values are in ascending order; each add clears it, and both
 * readers sort lazily before reading.
 */
package com.miroria.api.utils;

public class CentileArray {

//********************************************************************************************************************
//** Data members
//********************************************************************************************************************

    protected double[] values;
    /**
     * Sets the length of the array allocated on the first add and the bound that addElement
     * checks. A negative value makes that first add throw NegativeArraySizeException.
     */
    protected int capacity;
    /**
     * Count of stored values. Only values[0] to values[size-1] hold data and get sorted.
     */
    protected int size;
    protected boolean sorted;

//********************************************************************************************************************
//** Constructors
//********************************************************************************************************************

    public CentileArray() {
        this(100);
    }

    public CentileArray(int capacity) {
        this.capacity = capacity;
    }

//********************************************************************************************************************
//** Add element to centile array. Maximum of [capacity] elements can be added
//********************************************************************************************************************

    public int getSize() {
        return size;
    }
    
    /**
     * Once size reaches capacity the value is dropped and false is returned. With capacity 0 every
     * add fails.
     */
    public boolean addElement(double element) {
        if (values == null) {
            values = new double[capacity];
            size = 0;
        }

        if( size < capacity ) {
            values[size++] = element;
            sorted = false;
            return true;
        }

        return false;
    }

//********************************************************************************************************************
//** Get elementAt in array that was added earlier. The elements are automatically sorted.
//********************************************************************************************************************

    public double getElementAt(int i) {
        // An out-of-range index, or any index before the first add, gives NaN instead of throwing.
        // After the sort, index 0 is the smallest value.
        if(i < 0) return Double.NaN;
        if((i >= size) || (values == null)) {
            return Double.NaN;
        }

        if( sorted == false) sort();

        return values[i];
    }

//********************************************************************************************************************
//** Standard sorting algorithm
//********************************************************************************************************************

    protected int sort() {
        // Standard sorting algorithm. Sort in increasing order
        int i, j, minIndex, n = size;
        // Selection sort over the first size elements: each pass finds the smallest remaining
        // value and swaps it into position i, so the cost grows with the square of size. With size
        // 0 or 1 the loop does nothing.
        for (i = 0; i < n - 1; ++i) {
            minIndex = i;
            for (j = i + 1; j < n; ++j)
                minIndex = (values[j] < values[minIndex] ? j : minIndex);

            double t = values[i];
            values[i] = values[minIndex];
            values[minIndex] = t;
        }

        sorted = true;
        return size;
    }

//********************************************************************************************************************
//** Simple linear interpolation
//********************************************************************************************************************

    public double getCentile(double centile) {

        // The sort runs before the empty check. With nothing added n is 0, so the loop is skipped
        // and the null array is never touched.
        if( !sorted ) sort();

        // Both ends are excluded, so centile 0 and centile 100 return NaN rather than the minimum
        // or maximum.
        if((centile <= 0.0) || (centile >= 100.0) || (size == 0)) {
            return Double.NaN;
        }
        if(size == 1) {
            return values[0];
        }
        else {
            // Maps the centile to a fractional position between index 0 and size-1. For example, 5
            // values and centile 99 give 99*4/100 = 3.96, so left is 3, fraction is 0.96, and the
            // result is values[3]*0.04 + values[4]*0.96. Because centile stays below 100, left+1
            // is at most size-1.
            double virtualIndex = centile * (size - 1) / 100;
            int left = (int) Math.floor( virtualIndex );
            double fraction = virtualIndex - left;
            return values[left] * (1.0 - fraction) + values[left + 1] * fraction;
        }
    }

}
