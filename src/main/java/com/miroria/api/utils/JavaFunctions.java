package com.miroria.api.utils;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

public class JavaFunctions {

    private static final String[] strings = {
            "\"J/(08EEa24Ai%8= A",
            "oPE\f7Ygm>,\u0005,=2'r>\u0017x9 .\u000Eya%?2[|M\n:$Br!$6n\u001E9'$}",
            ".\u0006\u0006U#!/\u001Ds2\"i*q\u0008(\u0009&&`,%pX\u0006&)fl\u0016",
            "2}N~&+$MF+,Ab[/$\u0000z\t/ZR",
    };

    public static String str(double d, int w, int n) {
        if (Double.isNaN(d))
            return "";
        if (w <= 0 && n < 0)
            return Double.toString(d);
        DecimalFormat f = new DecimalFormat();
        if (n >= 0) {
            f.setMaximumFractionDigits(n);
            f.setMinimumFractionDigits(n);
        }
        f.setGroupingUsed(false);
        String s = f.format(d);
        if (w <= 0)
            return s;
        if (w < s.length()) {
            int diff = s.length() - w;
            if (f.getMaximumFractionDigits() >= diff) {
                f.setMaximumFractionDigits(f.getMaximumFractionDigits() - diff);
                s = f.format(d);
            }
        }
        while (w > s.length())
            s = ' ' + s;
        return s;
    }

    public static double round(double value, int places) {
        if (Double.isNaN(value) || value == 0)
            return value;
        if (places < 0) places = 0;
        double factor = Math.pow(10, places);
        return (Math.round(value * factor)) / factor;
    }

    public static void addFunctions(Statement stmt) throws SQLException {
        try {
            stmt.executeUpdate(strings[2]);
            stmt.executeUpdate(strings[3]);
        } catch (SQLException e) {
            // ignore
        }
        stmt.executeUpdate(strings[0]);
        stmt.executeUpdate(strings[1]);
    }

    public static void main(String[] args) {
        System.out.println(str(2041.3738, 10, 1));
        System.out.println(round(1887.347, 2));
        System.out.println(round(1887.347, 0));
    }

}
