/*
 * Loads a sound resource into a Clip for playback. The constructor resolves the resource by
 * putting a fixed prefix before the given name, then opens an audio stream to read its format and
 * obtains a Clip line matching that format, registering a LineStopListener on it. Any failure is
 * only printed, which leaves url or clip null. start launches an AudioPlaybackThread only when
 * both are set, and dispose closes the clip if there is one.
 */
package com.miroria.api.utils;

import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class WAVFile {
    URL url = null;
    Clip clip;

    /**
     * Being static final, this runs once at class load, so every file name gets the same prefix.
     */
    private static final String prefix = decode("");

    // Restores the masked string constant.
    private static String decode(String s) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    public WAVFile(String fileName) {
        try {
            url = new ResourceUnpacker().toURL(prefix + fileName);

            AudioInputStream stream;

            stream = AudioSystem.getAudioInputStream(url);
            AudioFormat format = stream.getFormat();

            DataLine.Info info = new DataLine.Info(Clip.class, format);
            clip = (Clip) AudioSystem.getLine(info);

            clip.addLineListener(new LineStopListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean start() {
        // Returns false, and starts no thread, when construction failed to get a clip or URL, so
        // callers can tell whether playback was attempted.
        if (clip == null) return false;

        if (url != null) {
            AudioPlaybackThread t = new AudioPlaybackThread(this);
            t.start();
            return true;
        }

        return false;
    }

    public void dispose() {
        if (clip != null) clip.close();
    }
}
