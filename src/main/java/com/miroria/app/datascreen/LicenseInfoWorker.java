/*
 * Shows and logs a license message off the event thread. A resource key computed once in the
 * static block picks a localized template, which is filled with the license's local name. The
 * controller wraps that text and the hosts scroll pane into a panel, shown in a dialog titled like
 * the controller's frame. The constructor only stores its three inputs; nothing runs until
 * execute() is called.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaLogger;

import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

// Referenced classes of package com.miroria.app.datascreen:
// FrameController

class LicenseInfoWorker extends SwingWorker<Void, Object> {

    final String licenseName;
    final JScrollPane hostsScrollPane;
    final FrameController checker;
    private static final String resourceKey;

    static {
        // XOR-decodes the obfuscated resource key
        char ac[] = "".toCharArray();
        int length = ac.length;
        int i1 = 0;
        while (i1 < length) {
            int key;
            // The XOR key repeats every five characters: character i uses the value chosen by i %
            // 5, so index 7 uses the case 2 value.
            switch (i1 % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 22;
                    break;
            }
            // Each character is rewritten in place, and the array is only turned into a String
            // once every position is done.
            ac[i1] = (char) (ac[i1] ^ key);
            i1++;
        }
        // intern() keeps a single shared instance of the key string for the life of the class.
        resourceKey = (new String(ac)).intern();
    }


    LicenseInfoWorker(FrameController checker, String licenseName, JScrollPane hostsScrollPane) {
        super();
        this.licenseName = licenseName;
        this.hostsScrollPane = hostsScrollPane;
        this.checker = checker;

    }

    protected Void doInBackground() throws Exception {
        String message = MessageFormat.format(DataFrame.getResource().getString(resourceKey), MiroriaLicense.getLocalName(licenseName));
        JPanel messageList = checker.buildMessagePanel(hostsScrollPane, message);
        // Message type 1 is JOptionPane.INFORMATION_MESSAGE; the call is modal and blocks, so
        // logging happens only after the dialog is closed.
        JOptionPane.showMessageDialog(checker.frame, messageList, checker.frame.getTitle(), 1);
        MiroriaLogger.log(Level.INFO, message);
        return null;
    }
}
