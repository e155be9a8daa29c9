package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.dicom.WLFactory;

/**
 * Worklist button; hidden when the worklist is not available in the diary.
 */
class DiaryButton extends AButton {
    final DiaryFrame frame;

    private static final String labelKey = decode("");

    // Resource key is stored with each char XORed against a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {123, 41, 31, 93, 6};
        char[] chars = encoded.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            chars[idx] = (char) (chars[idx] ^ key[idx % 5]);
        }
        return new String(chars).intern();
    }

    public DiaryButton(DiaryFrame frame, ClinicPage clinicPage) {
        super(DiaryFrame.getResource().getString(labelKey));
        this.frame = frame;
        if (DiaryFrame.state != 0) {
            return;
        }

        if (!WLFactory.isInDiaryAvailable()) {
            this.setVisible(false);
        }
        this.addActionListener(new WorklistButtonListener(this, frame, clinicPage));
    }
}
