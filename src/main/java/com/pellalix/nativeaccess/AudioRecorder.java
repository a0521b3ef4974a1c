/*
 * Records microphone audio to a single AMR file in the external cache directory and plays audio
 * files back, keeping one static MediaRecorder and one static MediaPlayer. doStart checks the
 * record permission, then creates and starts a recorder only when none exists. stop ends and
 * releases that recorder and returns the file path. playRecord releases any earlier player before
 * creating a new one, and stopPlayRecord releases it. Every recording is written to the same path,
 * record.amr.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

import java.io.IOException;

public final class AudioRecorder {

    private static MediaRecorder mediaRecorder = null;
    private static MediaPlayer mediaPlayer = null;

    /**
     * Below Android 6 the permission is granted at install, so the result is true. Otherwise the
     * result is false while RECORD_AUDIO is not granted, and when requestPermission is true the
     * system prompt is shown. The user's answer arrives later through the activity, so this call
     * still returns false and the caller has to try again.
     */
    public static boolean hasAudioPermission(Boolean requestPermission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MainActivity act = MainActivity.Get();
            if (ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                if (requestPermission) {
                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                }
            }
        }
        return result;
    }

    public static boolean doStart() {
        Debugger.LogI("RECORD_AUDIO doStart");
        if (!hasAudioPermission(true)) {
            return false;
        }
        // A second doStart while a recording runs returns false and leaves the running recorder
        // untouched.
        if (null == mediaRecorder) {
            Debugger.LogI("RECORD_AUDIO doStart");
            String saveDir = FileUtil.externalCacheDir();
            if (!FileUtil.isDirectoryExist(saveDir)) {
                FileUtil.addDirectory(saveDir);
            }
            // The directory and file name are joined without a separator, so externalCacheDir must
            // end with one. stop rebuilds the same path.
            String savePath = saveDir + "record.amr";
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder requires the audio source, then the output format, then the output
            // file and the encoder, then prepare; this order must be kept.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            mediaRecorder.setOutputFile(savePath);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                // A recorder that failed to start is released, so a later doStart can try again.
                Log.e("AudioRecorder", String.valueOf(e.getMessage()));
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean playRecord(String path) {
        // 释放之前的MediaPlayer，再新建一个
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            // 设置音频文件的路径
            mediaPlayer.setDataSource(path);
            // 准备音频
            mediaPlayer.prepare();
            // 开始播放
            mediaPlayer.start();
            // 不循环播放
            mediaPlayer.setLooping(false);
            return true;
        } catch (IOException e) {
            Log.e("PlayRecord", "播放失败");
        }
        return false;
    }

    public static void stopPlayRecord() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns the recording path, or an empty string when nothing was recording. A stop that
     * throws (no audio captured yet) still releases the recorder, so recording can start again.
     */
    public static String stop() {
        if (null != mediaRecorder) {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            return FileUtil.externalCacheDir() + "record.amr";
        }
        return "";
    }
}
