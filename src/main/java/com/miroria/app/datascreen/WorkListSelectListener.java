/*
 * Handles a popup selection by sending the chosen text, together with the frame's record tree, to
 * the work list. The index and flag arguments are ignored, and an empty selection sends nothing.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.APopupListener;
import com.miroria.api.dicom.WorkList;

class WorkListSelectListener implements APopupListener
{
    final WorkList workList;
    final DataFrame frame;

    WorkListSelectListener(DataFrame dataframe, WorkList worklist)
    {
        frame = dataframe;
        workList = worklist;
    }

    @Override
    public void select(int i, String s, boolean flag)
    {
        boolean flag1 = DataFrame.DISABLED;
        if(flag1 || s != null)
        {
            int j = s.length();
            if(!flag1 && j > 0)
                workList.send(frame.recordTree, s);
        }
    }
}
