package com.miroria.api.calculator;

import com.miroria.api.utils.ATime;

/**
 * Returns the string form of a newly created ATime.
 */

class CurrentTimeFunction2 implements Function {

    public boolean execute(String p, Variable ret) throws CalcException {
        ATime date = new ATime(false);
        ret.Assign(date.toString());
        return true;
    }

}
