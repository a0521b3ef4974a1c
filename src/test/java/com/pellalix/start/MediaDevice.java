/*
 * Robolectric shadows that make MediaRecorder write a file whose length follows the real time
 * recorded, and make MediaPlayer take its duration from that length, so a recording made in a test
 * can be played back.
 */
package com.pellalix.start;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone and player, which Robolectric only keeps the settings of (registered in
 * robolectric.properties): the recorder writes its AMR-NB file, a silent 12.2 kbit/s frame for each
 * 20 ms recorded, and fails as a device's does: start while another app holds the microphone
 * (micBusy), stop before any audio was captured. The player plays a file that is there, for as long
 * as its frames last, and fails with the FileNotFoundException a device's player gives for a path
 * with no file.
 */
public class MediaDevice {
    /**
     * The 6-byte header is followed by 32-byte frames, each standing for 20 ms.
     */
    static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    static final int FRAME_BYTES = 32;
    static final int FRAME_MS = 20;

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /** Another app holds the microphone. */
        public static boolean micBusy;
        private long startedAt;

        @Override
        @Implementation
        protected void start() {
            // The check comes before super.start, so a busy microphone leaves the recorder
            // unstarted.
            if (micBusy) throw new RuntimeException("start failed.");
            super.start();
            // nanoTime is used because it never jumps backwards, so the elapsed time cannot go
            // negative.
            startedAt = System.nanoTime();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            // For example, 100 ms of recording gives 100 / 20 = 5 frames, and anything under 20 ms
            // gives 0, which throws after super.stop.
            long frames = (System.nanoTime() - startedAt) / 1_000_000 / FRAME_MS;
            if (frames == 0) throw new RuntimeException("stop failed.");
            byte[] frame = new byte[FRAME_BYTES];
            // Every frame is the same 32 bytes, with only the first byte set.
            frame[0] = 0x3C;
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR_HEADER);
                for (long i = 0; i < frames; i++) out.write(frame);
            } catch (IOException e) {
                throw new RuntimeException("stop failed", e);
            }
        }
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void setDataSource(String path) throws IOException {
            File file = new File(path);
            if (!file.isFile()) throw new FileNotFoundException(path + ": open failed: ENOENT (No such file or directory)");
            // For example, a 166-byte file holds (166 − 6) / 32 = 5 frames, which is 100 ms; a
            // file shorter than the header counts as 0 frames.
            long frames = Math.max(0, file.length() - AMR_HEADER.length) / FRAME_BYTES;
            // The duration is registered before super.setDataSource, which needs media info to be
            // known for the source.
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (frames * FRAME_MS), 0));
            super.setDataSource(path);
        }
    }
}
