/*
 * Wraps a double so that its text form uses the owning ResultFrame's decimal separator instead of
 * a dot.
 */
package com.miroria.app.query;

class LocalizedNumber {
    double value;
    final ResultFrame owner;

    LocalizedNumber(ResultFrame owner, double value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public String toString() {
        String retVal = Double.toString(this.value);
        if (this.owner.decimalSeparator != '.') {
            // Every dot is replaced, for example 3.5 with ',' gives "3,5", and 1.0E10 gives
            // "1,0E10".
            retVal = retVal.replace('.', this.owner.decimalSeparator);
        }
        return retVal;
    }
}
