/*
 * Plays a video from the http(s) URL passed in the video_url intent extra, in a full-screen
 * VideoView, and closes when playback completes or the close icon is tapped. onCreate checks the
 * URL and calls playVideo. onPause saves the playback position in seekPosition, and the prepared
 * listener seeks back to it each time the video is prepared again, including after onResume calls
 * resume.
 */
package com.lorlenix.sdk.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.base.BaseActivity;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;

public class WyVideoActivity
        extends BaseActivity
        implements View.OnClickListener {

    private VideoView videoView;
    private ImageView closeButton;

    private String videoUrl = "";
    /**
     * Position in milliseconds: 0 on the first play, then set from getCurrentPosition in onPause.
     */
    private int seekPosition = 0;

    private void playVideo(String url) {
        try {
            Uri uri = Uri.parse(url);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The four align rules together with MATCH_PARENT stretch the video to every edge of
            // the parent layout.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.videoView.setLayoutParams(layoutParams);
            this.videoView.setOnCompletionListener(new VideoCompletionListener());
            this.videoView.setVideoURI(uri);
            LogUtil.log("start video");
            // start is called before preparation finishes; the prepared listener starts playback
            // again after seeking.
            this.videoView.start();
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Posting to the main looper runs the seek and start on the UI thread. For
                    // example, a video paused at 42000 ms is prepared again on resume and seeks to
                    // 42000 before playing.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            videoView.seekTo(seekPosition);
                            videoView.start();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A setup failure is only logged, and the activity stays open showing the close icon.
            LogUtil.log("播放视频异常：" + e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_video_close_iv", "id")) {
            LogUtil.log("video closed");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("wy_activity_video", "layout"));
        WySDK.setScreenFull(this);
        if (this.getIntent() != null) {
            videoUrl = this.getIntent().getStringExtra("video_url");
        }
        videoView = findViewById(SdkUtils.getResourceId("wy_video_view", "id"));
        closeButton = findViewById(SdkUtils.getResourceId("wy_video_close_iv", "id"));
        closeButton.setOnClickListener(this);
        // startsWith("http") accepts both http and https URLs; any other value shows a toast and
        // leaves the screen open without playback.
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.startsWith("http")) {
            ToastUtils.showShortToast("参数异常，请检查！！！");
        } else {
            playVideo(videoUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WySDK.exit(this, new OnExitListener() {
                @Override
                public void onExit() {
                }
            });
        }
        // Returns false without calling super for every key, so each key event is reported as not
        // handled; the back key only adds a call to WySDK.exit with an empty listener.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so the prepared listener can restore this position when resume prepares the
        // video again.
        seekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * Finishes the activity as soon as playback reaches the end.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.log("video completed");
            finish();
        }
    }
}
