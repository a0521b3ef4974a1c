/*
 * Plays game audio through a lazily created singleton. Sources containing "http" are short
 * effects, loaded into a SoundPool from files under the app's files directory. Any other source is
 * music, played from assets through one MediaPlayer. initSound builds both players on the first
 * playSound and again in releaseAfterCheckpoint. A new effect is loaded asynchronously with its
 * rate kept in pendingRates, and the load listener plays it. Later requests for the same source
 * play the cached id directly.
 */
package com.pellalix.nativeaccess;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.pellalix.MainActivity;

import java.io.IOException;
import java.util.HashMap;

public class SoundTool {
    private static SoundTool s_Singleton = null;

    public static SoundTool getInstance() {
        if (null == s_Singleton) {
            s_Singleton = new SoundTool();
        }
        return s_Singleton;
    }

    /**
     * Keyed by sample id. onLoadComplete removes each entry and plays the sample at that rate.
     */
    private HashMap<Integer, Float> pendingRates = new HashMap<>();

    /**
     * Maps each source to its sample id, so every URL is loaded only once per pool; a new pool
     * starts with an empty map.
     */
    private HashMap<String, Integer> soundMap = new HashMap<>();
    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;

    private Boolean isPause = false;
    private AudioAttributes attr;

    /**
     * bgTrack is 0 before any music, 1 for music whose name contains mainBG, 2 after the switch to
     * mainBG2, and 3 for other music, which loops.
     */
    private int bgTrack = 0;

    private void initSound() {
        attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attr)
                .setMaxStreams(3)
                .build();
        soundMap.clear();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Float rate = pendingRates.get(sampleId);
                pendingRates.remove(sampleId);
                // A NaN rate becomes 1.0, normal speed.
                float rate2 = rate.isNaN() ? 1.0f : rate;
                soundPool.play(sampleId, 0.7f, 0.7f, 0, 0, rate2);
            }
        });
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Music starts here, once prepareAsync in setMusic has finished.
                mp.start();
            }
        });
        mediaPlayer.setVolume(0.3f, 0.3f);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only non-looping music reaches this listener, and setMusic disables looping only
                // for mainBG names. Those tracks then alternate: mainBG, mainBG2, mainBG, and so
                // on.
                mp.reset();
                if (bgTrack == 1) {
                    SoundTool.getInstance().setMusic("resource/audio/mainBG2.mp3");
                    // Must come after setMusic, because setMusic sets bgTrack to 1 for any mainBG
                    // name.
                    bgTrack = 2;
                } else if (bgTrack == 2) {
                    SoundTool.getInstance().setMusic("resource/audio/mainBG.mp3");
                }
            }
        });
    }

    /*
     * params
     *  src:含"http"的地址用SoundPool播放音效，其他按assets中"game/"下的路径用MediaPlayer播放音乐
     *  rate:播放速率
     * return 无
     */
    public void playSound(String src, Float rate) {
        if (null == attr || null == soundPool) {
            initSound();
        }
        Integer soundId = soundMap.get(src);
        if (src.indexOf("http") != -1) {
            if (null != soundId) {
                soundPool.play(soundId, 0.7f, 0.7f, 0, 0, rate);
            } else {
                // The text "://" becomes "/" and each "?" becomes "#/", so the scheme becomes the
                // first folder; for example, a.mp3?v=1 becomes a.mp3#/v=1. Effects live under
                // "games/", while music lives under "game/" in assets.
                String path = "games/" + src.replace("://", "/")
                        .replace("?", "#/");
                String absPath = MainActivity
                        .Get()
                        .getFilesDir() + "/" + path;
                // load returns before the sample is ready. The id is cached right away, so the
                // file is loaded only once, and the sample first plays from onLoadComplete.
                Integer newId = soundPool.load(absPath, 1);
                pendingRates.put(newId, rate);
                soundMap.put(src, newId);
            }
        } else {
            // Music ignores rate.
            setMusic(src);
        }
    }

    /**
     * Pauses and resets the player, sets looping by name, and starts an asynchronous prepare; the
     * OnPreparedListener starts playback. For example, resource/audio/mainBG.mp3 sets bgTrack to 1
     * with no looping, while any other name sets 3 and loops.
     */
    private void setMusic(String src) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.reset();
        if (src.indexOf("mainBG") != -1) {
            bgTrack = 1;
            mediaPlayer.setLooping(false);
        } else {
            bgTrack = 3;
            mediaPlayer.setLooping(true);
        }
        String absPath = "game/" + src;
        try {
            AssetFileDescriptor assetFileDescriptor = MainActivity
                    .Get()
                    .getResources()
                    .getAssets()
                    .openFd(absPath);
            mediaPlayer.setDataSource(
                    assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength()
            );
            mediaPlayer.prepareAsync();
            // setDataSource keeps its own reference to the file, so the descriptor may be closed
            // as soon as that call returns.
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a stream id from SoundPool.play, not a sample id from soundMap. soundPool must already
     * exist, which means playSound has run.
     */
    public void pauseSound(int streamId) {
        soundPool.pause(streamId);
    }

    public void resumeSound(int streamId) {

        soundPool.resume(streamId);
    }


    public void setSoundRate(int streamId, float rate) {
        soundPool.setRate(streamId, rate);
    }

    /**
     * Replaces the pool, which unloads every effect. The music player is released too, as
     * initSound creates a new one.
     */
    public void releaseAfterCheckpoint() {
        soundPool.release();
        mediaPlayer.release();
        initSound();
    }

    /**
     * Afterwards pause, stop and resume do nothing until a playSound call rebuilds both players.
     */
    public void release() {
        soundPool.release();
        soundPool = null;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * isPause is set only when music was actually playing, so resume restarts only music that
     * pause itself stopped. Effects are paused with autoPause either way.
     */
    public void pause() {
        if (null != soundPool && null != mediaPlayer) {
            soundPool.autoPause();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPause = true;
            }
        }

    }

    /**
     * A stopped player cannot be restarted with start. setMusic has to reset and prepare it again,
     * so a later resume does not restart it.
     */
    public void stop() {
        if (null != soundPool && null != mediaPlayer) {
            soundPool.autoPause();
            mediaPlayer.stop();
            isPause = false;
        }
    }

    public void resume() {
        if (null != soundPool && null != mediaPlayer) {
            soundPool.autoResume();
            if (isPause) {
                isPause = false;
                mediaPlayer.start();
            }
        }

    }

}
