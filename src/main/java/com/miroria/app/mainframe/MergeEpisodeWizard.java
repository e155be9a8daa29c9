/*
 * Runs a modal wizard that starts with an EpisodeCountPanel and, on finish, merges the episode in
 * sourceEpisode into targetEpisode through Merge.mergeEpisodes. The constructor builds the dialog,
 * sizes it and centres it over the application frame. On success, finish shows an information
 * dialog and closes the wizard through the superclass; otherwise it shows Merge.getError() in an
 * error dialog.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardDialog;
import com.miroria.api.data.Merge;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MergeEpisodeWizard extends WizardDialog
{
    int episodeId;

    /**
     * Source and target episode ids, passed in this order to Merge.mergeEpisodes when the wizard
     * finishes.
     */
    int sourceEpisode;

    int targetEpisode;

    /**
     * Creates an Episode Merge Wizard
     */
    public MergeEpisodeWizard()
    {
        // Modal over the application frame; the title comes from the resource bundle under key
        // strings[0] of the table built below.
        super(AGlobal.getFrame(),
            true,
            MiroriaFrame.getResource().getString(strings[0]));

        setFirstPanel(new EpisodeCountPanel(this));

        // pack runs before getSize so that the centring below uses the laid-out size.
        pack();
        enableButtons();

        // Centres over the parent, e.g. parent x 100, width 800 and dialog width 400 give x = 100
        // + (800 - 400) / 2 = 300.
        Rectangle rect = getParent().getBounds();
        Dimension dim = getSize();
        setLocation(rect.x + (rect.width - dim.width) / 2, rect.y
            + (rect.height - dim.height) / 2);

        Lang.setOrientation(this);
    }

    /**
     * Completes the Episode merge operation
     */
    @Override
    public void finish()
    {
        // The error dialog at the end is reached when bypass is set, when the merge returns false,
        // or when bypass is set by the time the success path ends.
        if (!MiroriaFrame.bypass)
        {
            if (Merge.mergeEpisodes(sourceEpisode, targetEpisode))
            {
                JOptionPane.showMessageDialog(
                    this,
                    MiroriaFrame.getResource().getString(strings[1]),
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);

                super.finish();

                if (!MiroriaFrame.bypass)
                  return;
            }
        }

        JOptionPane.showMessageDialog(this, Merge.getError(), getTitle(),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Built once at class load: each character is XORed with one of five key characters, chosen by
     * its position modulo 5, and each result is interned.
     */
    private static final String[] strings;
    static {
        // XOR-decoded string table
        String[] strings1 = { "", "" };

        for (int index = 0; index < strings1.length; index++) {
            char[] chars = strings1[index].toCharArray();

            for (int offset = 0; offset < chars.length; offset++) {
                int n;
                switch (offset % 5)
                {
                    case 0:
                        n = '3';
                        break;
                    case 1:
                        n = 'p';
                        break;
                    case 2:
                        n = 'j';
                        break;
                    case 3:
                        n = 'y';
                        break;
                    default:
                        n = 'd';
                        break;
                }
                chars[offset] = (char)(chars[offset] ^ n);
            }

            strings1[index] = new String(chars).intern();
        }

        strings = strings1;
    }
}
