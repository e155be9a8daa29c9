package com.miroria.api.calculator;

public class LR_Tr21 implements Function {
    private static final String[] lookupKeys = new String[]{"0_BOMB,C(SS$", "8\\B8h)g8#", "8\\B8h(S&hfW", "8\\B8h(4g8", "8\\B8h!rq<!qA", "\u000eC..4b A r#", "\u000bA=8%bq4"};

    @Override
    public boolean execute(String fn, Variable vars) throws CalcException {
        int idx;
        int i;
        Variable value;
        Variable expr;
        Variable field;
        Variable clazz;
        vars.Assign();
        if (fn == null || fn.length() <= 0) {
            idx = 0;
        } else {
            idx = Integer.parseInt(fn);
        }
        int savedCond = vars.context.records.getCurrentRecord(lookupKeys[6]);
        int savedExpr = vars.context.records.getCurrentRecord(lookupKeys[5]);
        vars.context.records.setTempMove(true, true);
        double ratio = 0.0;
        for (i = 0; i < vars.context.records.getRecordCount(lookupKeys[5]); ++i) {
            vars.context.records.setCurrentRecord(lookupKeys[5], i);
            vars.context.records.setCurrentRecord(lookupKeys[6], savedCond);
            clazz = vars.context.records.get(lookupKeys[2], null);
            if (clazz == null || !clazz.isTrue()) continue;
            expr = vars.context.records.get(lookupKeys[0], null);
            field = vars.context.records.get(lookupKeys[4], null);
            if (expr == null || !expr.isTrue() || field == null || !field.isTrue()) continue;
            // Without an argument the ratio of the two values is taken, otherwise a 0/1 flag
            if (idx == 0) {
                ratio = expr.toDouble() / field.toDouble();
                continue;
            }
            field = vars.context.records.get(lookupKeys[1], null);
            value = vars.context.records.get(lookupKeys[3], null);
            if (field == null) {
                ratio = 1.0;
                continue;
            }
            if (!field.isTrue()) {
                ratio = 1.0;
                continue;
            }
            if (value == null) {
                ratio = 1.0;
                continue;
            }
            if (value.isTrue()) {
                ratio = 0.0;
                continue;
            }
            ratio = 1.0;
        }
        vars.context.records.setCurrentRecord(lookupKeys[5], savedExpr);
        vars.context.records.setCurrentRecord(lookupKeys[6], savedCond);
        vars.context.records.setTempMove(false, false);
        if (ratio > 0.0) {
            vars.Assign(ratio);
        }
        return true;
    }
}
