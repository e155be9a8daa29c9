/*
 * Maps each EllipseHandle constant's ordinal to a case number, CENTER to 1 and CORNER to 2, filled
 * once when the class loads; any other ordinal keeps 0.
 */
package com.miroria.api.drawing2.core.avg.tools;

// This is machine generated file!
class HandleSwitchMap
{
    static final int[] $SwitchMap$com$miroria$api$drawing2$core$avg$tools$EllipseTool$Handle = new int[EllipseHandle.values().length];

    static {
        // Each assignment has its own try, so if one constant is missing at run time, its entry
        // stays 0 and the other is still set.
        try {
            $SwitchMap$com$miroria$api$drawing2$core$avg$tools$EllipseTool$Handle[EllipseHandle.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miroria$api$drawing2$core$avg$tools$EllipseTool$Handle[EllipseHandle.CORNER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
