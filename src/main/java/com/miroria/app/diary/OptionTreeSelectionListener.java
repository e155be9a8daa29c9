package com.miroria.app.diary;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class OptionTreeSelectionListener implements TreeSelectionListener
{
    final DiarySetup this$0;

    OptionTreeSelectionListener(DiarySetup setup)
    {
        this.this$0 = setup;
    }

    public void valueChanged(TreeSelectionEvent ev)
    {
        this.this$0.updateOptionEditorPanel();
    }
}
