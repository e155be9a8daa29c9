package com.miroria.api.calculator;

import com.miroria.api.data.IdGen;

/**
 * Calculator function NextId()
 * <p>
 * Returns the next available unique ID
 */

class NextIdFunction implements Function {

    public boolean execute(String p, Variable ret) throws CalcException {
        int x = IdGen.getNextId();
        assert x > 0;
        ret.Assign(x);
        return true;
    }

}
