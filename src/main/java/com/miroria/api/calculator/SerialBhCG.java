package com.miroria.api.calculator;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.DateDiff;

import java.util.ArrayList;

public class SerialBhCG implements Function {
    private static final String[] lookupKeys = new String[]{"&CO7z(\u0002!r5!", "+\u0003\"&0`B&q$", "+\u0003\"&0`N!w0'k", "47=s)u$p;70p+g", "+\u0003\"&0`<(r%", "\u000e(rc\tG\u000eAqD9o-!", ")q !=p`#!w-C/k"};

    @Override
    public boolean execute(String fn, Variable vars) throws CalcException {
        RecordTree data = vars.getData();
        vars.Assign();
        int sourceIndex = data.getCurrentRecord(lookupKeys[0]);
        int confIndex = data.getCurrentRecord(lookupKeys[1]);
        data.setTempFire(true);
        int days = 0;
        int increase = 0;
        float ratio = 0.0f;
        try {
            int i;
            ArrayList<RecordSlot> presort = new ArrayList<RecordSlot>();
            for (i = 0; i <= sourceIndex; ++i) {
                data.setCurrentRecord(lookupKeys[0], i);
                int confCount = data.getRecordCount(lookupKeys[1]);
                for (int j = 0; j < confCount; ++j) {
                    presort.add(new RecordSlot(this, i, j));
                }
            }
            Variable firstValue = presort.isEmpty() ? null : this.getRecordValue(data, lookupKeys[5], presort.get(0));
            Variable lastValue = presort.isEmpty() ? null : this.getRecordValue(data, lookupKeys[5], presort.get(presort.size() - 1));
            if (firstValue != null && lastValue != null) {
                i = DateDiff.getDiff(5, firstValue.toDate(), lastValue.toDate());
                days = i >= 0 && i <= 30 ? i + 1 : 0;
            }
            if (presort.size() > 1) {
                Variable val1 = this.getRecordValue(data, lookupKeys[6], presort.get(presort.size() - 2));
                Variable val2 = this.getRecordValue(data, lookupKeys[6], presort.get(presort.size() - 1));
                if (val1 != null && val2 != null) {
                    int v1 = val1.toInt();
                    int v2 = val2.toInt();
                    if (v1 > 0 && v2 > 0) {
                        increase = 100 * (v2 - v1) / v1;
                        ratio = (float)v2 / (float)v1;
                    }
                }
            }
            vars.Assign(days);
        } finally {
            data.setCurrentRecord(lookupKeys[1], confIndex);
            data.setCurrentRecord(lookupKeys[0], sourceIndex);
            data.store(lookupKeys[4], days, null);
            data.store(lookupKeys[3], increase, null);
            data.store(lookupKeys[2], ratio, null);
            data.setTempFire(false);
        }
        return true;
    }

    private Variable getRecordValue(RecordTree data, String key, RecordSlot rec) {
        data.setCurrentRecord(lookupKeys[0], rec.parentIndex);
        return data.get(key, rec.childIndex);
    }
}
