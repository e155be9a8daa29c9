/*
 * Moves keyboard focus to the diary frame's selected clinic page when run, and does nothing if no
 * page is selected; as a Runnable it can be queued to run later.
 */
package com.miroria.app.diary;

class PageFocusRunnable implements Runnable {
    final DiaryFrame diaryFrame;

    PageFocusRunnable(DiaryFrame diaryFrame) {
        this.diaryFrame = diaryFrame;
    }

    @Override
    public void run() {
        ClinicPage clinicPage = diaryFrame.selectedPage();
        if (clinicPage == null) {
            return;
        }
        clinicPage.requestFocus();
    }
}
