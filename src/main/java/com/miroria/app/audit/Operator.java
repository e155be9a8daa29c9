/*
 * Keeps a shared, sorted registry of operators, each pairing a display name with an integer code.
 * The static initializer builds the synchronized set and then calls reset, which empties it and
 * adds a default operator with code 0 whose name comes from the frame's resource bundle.
 * addOperator searches the registry by code and creates and registers a new operator only when its
 * scan finds no match; iterator exposes the registry to callers.
 */
package com.miroria.app.audit;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class Operator implements Comparable<String> {

    private String name;
    private int code;

    public static Operator getOperatorAll() {
        return defaultOperator;
    }

    private static Operator defaultOperator;
    /**
     * Wrapped by Collections.synchronizedSortedSet, so single add, clear and iterator calls lock
     * on the set; its order is set by OperatorComparator, not by compareTo.
     */
    static SortedSet<Operator> operators;

    private static final String[] strings = {
        decode(""), decode("")
    };

    /**
     * Decodes the XOR-obfuscated string constants of this class.
     */
    private static String decode(String s) {
        // XORs each character with a key picked by its position modulo five, then interns the
        // result so equal outputs share one String instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        operators = Collections
        .synchronizedSortedSet(new TreeSet<Operator>(new OperatorComparator()));
        Operator.reset();
    }


    Operator(String n, int c) {
        code = c;
        name = n;
    }

    public static void reset() {
        operators.clear();
        // The default operator uses code 0, so a later addOperator call with code 0 finds this
        // entry instead of adding another one.
        defaultOperator = new Operator(AuditFrame.getResource().getString(strings[0]), 0);
        operators.add(defaultOperator);
    }


    @Override
    public String toString() {
        return name;
    }


    public int getCode() {
        return code;
    }

    /**
     * Compares this operator's name with a plain string, not with another Operator; the set's
     * ordering comes from the comparator instead.
     */
    @Override
    public int compareTo (String o) {
        return name.compareTo(o);
    }

    /**
     * Linear scan by code: while AuditFrame.loaded is false it returns the first registered
     * operator whose code equals c and otherwise builds a new one. For example, addOperator("x",
     * 7) followed by addOperator("y", 7) returns the same object both times, and the second name
     * is ignored.
     */
    public static Operator addOperator(String n, int c) {
        Operator op = null;
        boolean controlFlag = AuditFrame.loaded;

        Iterator<Operator> i = operators.iterator();
        while (i.hasNext()) {
            op = i.next();
            if (controlFlag || op.getCode() == c)
                return op;
        }
        // A null or empty name is replaced by a fixed prefix followed by the code, so the new
        // entry always has a non-empty label.
        if (!controlFlag && (n == null || n.length() == 0))
            n = strings[1] + c;

        op = new Operator(n, c);
        operators.add(op);
        return op;
    }

    public static Iterator<Operator> iterator() {
        return operators.iterator();
    }

}
