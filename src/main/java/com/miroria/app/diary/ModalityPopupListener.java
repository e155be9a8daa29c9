/*
 * Receives the modality chosen in the popup built by ModalityMenuListener and runs the worklist
 * query for it on that listener's dialog.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.APopupListener;
import com.miroria.api.dicom.WorkList;

class ModalityPopupListener implements APopupListener {
    final WorkList workList;
    final ModalityMenuListener listener;

    ModalityPopupListener(ModalityMenuListener listener, WorkList workList) {
        this.listener = listener;
        this.workList = workList;
    }

    @Override
    public void select(int key, String item, boolean checked) {
        // A null or empty item runs no query.
        if (item == null) {
            return;
        }
        if (item.length() > 0) {
            listener.dialog.queryWorkList(workList, item);
        }
    }
}
