/*
 * Tree selection listener that asks DiarySetup to rebuild its option editor panel on every
 * selection change, whatever the new selection is.
 */
package com.miroria.app.diary;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class OptionTreeSelectionListener implements TreeSelectionListener
{
    final DiarySetup setup;

    OptionTreeSelectionListener(DiarySetup setup)
    {
        this.setup = setup;
    }

    public void valueChanged(TreeSelectionEvent ev)
    {
        this.setup.updateOptionEditorPanel();
    }
}
