/*
 * Opens the owner's URL as an audio stream and plays it through the owner's clip, on this thread.
 */
package com.miroria.api.utils;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

class AudioPlaybackThread extends Thread {

    final WAVFile owner;

    AudioPlaybackThread(WAVFile owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Any failure is printed, and playback is skipped.
        try {
            AudioInputStream stream = AudioSystem.getAudioInputStream(owner.url);
            owner.clip.open(stream);
            owner.clip.start();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
