/*
 * Reads an integer selector from the parameter and, for selectors 1, 2, 3, 5, 6 and 7, loads that
 * formula's inputs by name from the context. It then assigns a power-law or quadratic result to v.
 * Selectors below 1, selector 4 and any other value leave v NULL. One Variable, p1, is reused both
 * for the parameter and for each loaded value, so every read must happen right after its
 * loadValue.
 */
package com.miroria.api.calculator;

/**
 * Calculates empirical values of different parameters.
 * <p>
 * The parameter selects the formula; its inputs are read from calculator
 * variables. Missing, non-positive or out-of-range inputs leave the result NULL.
 */

class EmpiricalFormulaFunction implements Function {

    @Override
    public boolean execute(String p, Variable v) throws CalcException {
        Variable p1 = new Variable(v.context);  // parameter

        // v is set to NULL before any check, so each early return yields NULL.
        v.Assign();  // NULL

        p1.Evaluate(p);
        int gender = p1.toInt();

        if (gender <  1) return true;
        if (gender == 4) return true;

        // In branches 2, 7 and 3, gender is overwritten by a loaded value. If loadValue returns
        // false, gender keeps the selector value, which is below 140 and so returns NULL.
        if (gender == 2) {
            if (v.context.loadValue(strings[1], p1))
                gender = p1.toInt();

            // The range is inclusive: 140 and 294 pass, while 139 or 295 give NULL.
            if (gender < 140) return true;
            if (gender > 294) return true;

            v.context.loadValue(strings[3],p1);
            double Gewicht = p1.toDouble();
            v.context.loadValue(strings[0],p1);
            double Alter = p1.toDouble();
            v.context.loadValue(strings[4],p1);
            double Geburt = p1.toDouble();
            v.context.loadValue(strings[2],p1);
            double Groesse = p1.toDouble();

            // !(x > 0) also rejects NaN, which a plain x <= 0 test would let through.
            if (!(Gewicht > 0)) return true;
            if (!(Alter > 0)) return true;
            if (!(Geburt > 0)) return true;
            if (!(Groesse > 0)) return true;

            double QASin;
            double QALet;

            QASin = 1.3596 - 3.86e-05 * Geburt * Groesse + 0.00064 * Alter
                    + 6.1e-06 * Gewicht * Geburt + 0.00424 * Geburt;
            QALet = 0.0174 * Groesse;

            // The result is 10 raised to QASin + QALet. With all four inputs at 1, the exponent is
            // about 1.3596 - 0.0000386 + 0.00064 + 0.0000061 + 0.00424 + 0.0174 ≈ 1.3818, giving
            // about 24.1.
            v.Assign(java.lang.Math.pow(10,QASin+QALet));

            return true;

        }

        if (gender == 1) {
            v.context.loadValue(strings[3],p1);
            double Gewicht = p1.toDouble();
            v.context.loadValue(strings[4],p1);
            double Alter = p1.toDouble();

            if (!(Gewicht > 0)) return true;
            if (!(Alter > 0)) return true;

            // The power of ten is scaled by 1000. For example, with Gewicht 10 and Alter 1 the
            // exponent is -1.599 + 0.144 + 0.0032 - 0.0000111 ≈ -1.4518, which gives about 35.3.
            v.Assign(Math.pow(10,-1.599+0.0144*Gewicht+0.0032*Alter-1.11e-07*Gewicht*Gewicht*Alter)*1000);

            return true;

        }

        if (gender == 5) {
            v.context.loadValue(strings[3],p1);
            double Gewicht = p1.toDouble();
            v.context.loadValue(strings[2],p1);
            double Groesse = p1.toDouble();
            v.context.loadValue(strings[6],p1);
            double Alter = p1.toDouble();

            if (!(Gewicht > 0)) return true;
            if (!(Groesse > 0)) return true;
            if (!(Alter > 0)) return true;

            // The result is a product of powers. Any zero input is excluded above, so the factors
            // stay positive.
            v.Assign(Math.pow(Gewicht,0.972)*Math.pow(Alter,1.7430)*Math.pow(Groesse,0.3670)*Math.pow(10,-2.6460));

            return true;

        }

        if (gender == 6) {
            v.context.loadValue(strings[3],p1);
            double Gewicht = p1.toDouble();
            v.context.loadValue(strings[5],p1);
            double Groesse = p1.toDouble();

            // This branch checks inclusive ranges, 60..109 and 49..121, rather than positivity.
            if (Gewicht < 60) return true;
            if (Gewicht > 109) return true;
            if (Groesse < 49) return true;
            if (Groesse > 121) return true;

            // For example, Gewicht 60 and Groesse 49 give -6.3465 + 3.1808 + 3.3506 - 0.4937 +
            // 0.5153 ≈ 0.2064, so Masse ≈ 206.4.
            double Masse = 1000.0 * (-1.05775 * (Gewicht / 10.0) + 0.649145 * (Groesse / 10.0)
                    + 0.0930707 * (Gewicht * Gewicht) / 100.0 - 0.020562 * (Groesse * Groesse) / 100.0 + 0.515263);

            // There is no return here. Control passes the later selector tests, none of which
            // equal 6, and reaches the final return true.
            v.Assign(Masse);
        }

        if (gender == 7){
            if (v.context.loadValue(strings[1], p1))
                gender = p1.toInt();

            if (gender < 140) return true;
            if (gender > 294) return true;

            v.context.loadValue(strings[0],p1);
            double Geburt = p1.toDouble();
            v.context.loadValue(strings[4],p1);
            double Alter = p1.toDouble();
            v.context.loadValue(strings[2],p1);
            double Gewicht = p1.toDouble();

            if (!(Alter > 0)) return true;
            if (!(Gewicht > 0)) return true;
            if (!(Geburt > 0)) return true;

            double XXV = 1.326-3.26e-05*Alter*Gewicht+0.00107*Geburt+0.00438*Alter;
            XXV = XXV+0.0158*Gewicht;

            v.Assign(java.lang.Math.pow(10,XXV));
        }

        if (gender == 3) {
            if (v.context.loadValue(strings[1], p1))
                gender = p1.toInt();

            if (gender < 140) return true;
            if (gender > 294) return true;

            v.context.loadValue(strings[4],p1);
            double Gewicht = p1.toDouble();
            v.context.loadValue(strings[2],p1);
            double Alter = p1.toDouble();

            if (!(Gewicht > 0)) return true;
            if (!(Alter > 0)) return true;

            double QAXXV;
            double QAXV;
            // The result is 10^(QAXXV - QAXV). The product term is subtracted from the linear
            // part.
            QAXXV = 1.304 + 0.005281 * Gewicht + 0.01938 * Alter;
            QAXV = 4e-05 * Gewicht * Alter;

            v.Assign(java.lang.Math.pow(10,QAXXV-QAXV));
        }

        return true;
    }

    // XOR-decodes a string literal
    private static String decode(String value) {
        // Each char is XORed with a mask picked by its index mod 5. Applying the method twice
        // restores the input.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 23; break;
                case 1: mask = 45; break;
                case 2: mask = 91; break;
                case 3: mask = 124; break;
                default: mask = 45; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String[] strings =
        new String[]{
/*0*/           decode(""), decode(""), decode(""), decode(""),
/*4*/           decode(""), decode(""), decode("")
        }
    ;
}
