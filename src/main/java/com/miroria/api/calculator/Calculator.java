/*
 * Holds a RecordTree of named Variables for expression evaluation. Variables built with this
 * Calculator read and write that tree through loadValue, storeValue and setValue. They can flag
 * failure through markError. eval clears the error flag before each evaluation. The static
 * addFunction registers Function classes by their simple name in Variable.functions.
 */
package com.miroria.api.calculator;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Calculator {

    public Calculator(RecordTree Dict) {
        // A null tree is replaced by an empty one, so records starts non-null.
        if (Dict == null) {
            Dict = new RecordTree();
        }
        this.records = Dict;
    }

    public Variable eval(String value) {
        Variable v;

        v = new Variable(this);
        // Clearing first makes getError describe only this evaluation.
        this.error = false;
        v.Evaluate(value);

        return v;
    }

    public boolean getError() {
        return this.error;
    }

    public static void main(String[] args) throws Exception {
        AProperties.load();
        AProperties.setupConnection(0);

        com.miroria.api.calculator.CalculatorWindow CW = new com.miroria.api.calculator.CalculatorWindow();

        CW.setVisible(true);

    }

    public static boolean addFunction(String Name) {
        boolean res = false;
        try {
            // Accepts the class only if the class named by strings[1] is assignable from it. Any
            // exception is printed and returns false.
            Class c = Class.forName(Name);
            Class fcn = Class.forName(strings[1]);
            if (fcn.isAssignableFrom(c)) {
                int i;

                // The key is the simple class name: "com.miroria.api.calculator.CCentile" is
                // stored as "CCentile".
                i = Name.lastIndexOf('.');
                if (i > 0) {
                    Name = Name.substring(i + 1);
                }
                Variable.DoFunction(strings[0], null, null);

                Variable.functions.put(Name, c);
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    public static boolean isVariable(String name) {
        // Allows only letters, digits, '_' and '.'; "a.b_1" passes, "a-b" fails, and an empty name
        // passes.
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isLetterOrDigit(ch) == false && ch != '_' && ch != '.') {
                return false;
            }
        }
        return true;
    }

    public double TimeTest(String Expression) {
        long start;

        start = System.currentTimeMillis();

        for (int i = 0; i < 1000; i++) {
            new Variable(this).Evaluate(Expression);
        }

        // Long division by 1000 gives the average milliseconds per run, truncated: 2500 ms total
        // returns 2.0.
        return (System.currentTimeMillis() - start) / (long) 1000;
    }

    RecordTree records;
    protected boolean error;
    static protected Calendar calendar = new GregorianCalendar();

    /**
     * A NaN value deletes the record instead of storing it. Every path returns true, including
     * when records is null.
     */
    boolean setValue(String num, double value) {
        Variable v;

        if (this.records == null) {
            return true;
        }

        if (Double.isNaN(value)) {
            this.records.remove(num, null);
            return true;
        }
        v = new Variable(this);
        v.Assign(value);
        this.records.put(num, v, null);

        return true;
    }

    boolean storeValue(String num, Variable This) {
        Variable v;

        if (this.records == null) {
            return true;
        }

        // A false-valued Variable is removed unless Dictionary allows zero for that name.
        // Otherwise a new Variable assigned from This is stored, not This itself.
        if (This.isTrue() == false && Dictionary.getZeroAllowed(num) == false) {
            this.records.remove(num, null);
            return true;
        }

        v = new Variable(this);
        v.Assign(This);

        this.records.put(num, v, null);

        return true;
    }

    /**
     * On a miss, v is assigned with no argument and false is returned, so callers can tell an
     * absent record from a stored one.
     */
    boolean loadValue(String num, Variable v) {
        Variable rec;

        if (this.records != null) {
            rec = this.records.get(num, null);
            if (rec != null) {
                v.Assign(rec);
                return true;
            }
        }
        v.Assign();
        return false;
    }

    void markError() {
        this.error = true;
    }

    private static final String[] strings = new String[2];

    // the strings are kept XOR-encoded and decoded once on class load
    static {
        // Both entries are decoded with the same five-entry key, cycled by i % 5.
        int[] key = { 70, 95, 60, 120, 57 };
        String[] encoded = { "", "" };
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            strings[n] = new String(chars).intern();
        }
    }
}
