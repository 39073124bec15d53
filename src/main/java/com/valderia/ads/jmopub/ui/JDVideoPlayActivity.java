/*
 * Plays one ad video full screen from the URLs passed in the launching Intent and reports its
 * lifecycle to the shared static VideoStatusModel. onCreate wires the views, hands the player the
 * URL that PreloadManager resolves, registers a state listener and starts playback; a main-thread
 * task then refreshes the progress bar and the countdown every 100 ms. The prepared state reveals
 * the countdown and fires onVideoStart. Completion hides the player, shows the close button and
 * any end image, and fires onVideoComplete. The first error finishes the activity. onDestroy
 * removes the listener, releases the player and cancels the ticker.
 */
package com.valderia.ads.jmopub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valderia.ads.common.LManager;
import com.valderia.ads.jmopub.info.VideoStatusModel;
import com.valderia.ads.util.PreloadManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ScreenUtils;
import com.branelin.ads_core.R;

import xyz.doikki.videoplayer.player.VideoView;

public class JDVideoPlayActivity extends Activity {
    /**
     * Static, so every instance shares it; each click and state handler null-checks it, so with no
     * model assigned the video still plays but no callbacks are made.
     */
    public static VideoStatusModel videoStatusModel = null;
    private final String TAG = "JDVideoPlayActivity--";
    private VideoView videoView;
    private MyImageView imageView;
    private ImageView iv_close;
    private TextView tv_time;

    private String videoUrl;
    private String imageUrl;

    /**
     * Length of the video in whole seconds, set on STATE_PREPARED; the countdown shows totalTime
     * minus the elapsed whole seconds.
     */
    private int totalTime;
    private Runnable runnable;
    private VideoView.OnStateChangeListener onStateChangeListener;
    /**
     * Counts STATE_ERROR events so that finishing and the error callback happen for the first one
     * only.
     */
    private int errorTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        videoView = findViewById(R.id.videoView);
        imageView = findViewById(R.id.re_img);
        iv_close = findViewById(R.id.rew_iv_close);
        tv_time = findViewById(R.id.rew_tv_time);
        // The close button reports onVideoClose before finishing; it is also the control made
        // visible when playback completes.
        iv_close.setOnClickListener(v -> {
            if (videoStatusModel != null) {
                videoStatusModel.onVideoClose(this);
            }
            finish();
        });

        final ProgressBar loadingBar = findViewById(R.id.loading_bar);
        final ProgressBar horizontalBar = findViewById(R.id.horizontal_bar);

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("extra_video_url");
        String image = intent.getStringExtra("extra_image_url");
        // imageUrl is set only for a non-blank extra and stays null otherwise, which later keeps
        // the end image hidden. The view is sized to the screen width, with its height capped at
        // five widths; a 1080 px screen gives a max height of 5400.
        if (!StringUtil.isBlank(image)) {
            imageUrl = image.trim();
            int screenW = ScreenUtils.getScreenWidth(this);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = screenW;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(lp);
            imageView.setMaxWidth(screenW);
            imageView.setMaxHeight(screenW * 5);
            imageView.setImageURL(imageUrl);
        }

        // Taps on the video and on the end image report the same onVideoClick event.
        videoView.setOnClickListener(v -> {
            if (videoStatusModel != null) {
                videoStatusModel.onVideoClick(this);
            }
        });
        imageView.setOnClickListener(v -> {
            if (videoStatusModel != null) {
                videoStatusModel.onVideoClick(this);
            }
        });

        // The player gets the URL that PreloadManager returns for videoUrl, not videoUrl itself;
        // completion later asks the same manager whether videoUrl was preloaded, but only for
        // logging.
        String url = PreloadManager.getInstance(this).getPlayUrl(videoUrl);
        videoView.setUrl(url);

        onStateChangeListener = new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                LManager.ilog(TAG + "videoView onPlayerStateChanged:" + playerState);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                LManager.ilog(TAG + "videoView onPlayStateChanged:" + playState);

                VideoView videoView1 = videoView;

                // Duration is in milliseconds. The bar's max keeps it unscaled so the ticker can
                // feed it raw positions, while totalTime drops to whole seconds: a 15500 ms video
                // gives max 15500 and totalTime 15.
                if (playState == VideoView.STATE_PREPARED) {
                    LManager.ilog(TAG + " video play prepare");

                    loadingBar.setVisibility(View.INVISIBLE);
                    horizontalBar.setMax((int) videoView.getDuration());
                    if (videoStatusModel != null) {
                        videoStatusModel.onVideoStart(JDVideoPlayActivity.this);
                    }
                    totalTime = (int) videoView.getDuration() / 1000;
                    LManager.ilog(TAG + "video totalTime:" + totalTime);
                    tv_time.setText(String.valueOf(totalTime));
                    tv_time.setVisibility(View.VISIBLE);
                } else {
                    VideoView videoView2 = videoView;
                    if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                        boolean isPre = PreloadManager.getInstance(JDVideoPlayActivity.this).isPreloaded(videoUrl);
                        LManager.ilog(TAG + " video play finish isPre:" + isPre);
                        LManager.ilog(TAG + " video play finish");

                        videoView.setVisibility(View.GONE);
                        if (videoStatusModel != null) {
                            videoStatusModel.onVideoComplete(JDVideoPlayActivity.this);
                        }
                        tv_time.setVisibility(View.GONE);
                        iv_close.setVisibility(View.VISIBLE);
                        if (imageUrl != null) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        VideoView videoView3 = videoView;
                        // Any other state than prepared, completed or error is only logged.
                        if (playState == VideoView.STATE_ERROR) {
                            // 只在第一次出错时关闭并回调
                            if (errorTimes == 0) {
                                LManager.ilog(TAG + " video play error");
                                finish();
                                if (videoStatusModel != null) {
                                    videoStatusModel.onVideoPlayError(-1, "play error");
                                }
                            }
                            errorTimes++;
                        }
                    }
                }
            }
        };

        //监听VideoView的状态
        videoView.addOnStateChangeListener(onStateChangeListener);

        // The listener is added before start(), so the prepared state from this start is not
        // missed.
        videoView.start();

        // Ticker on the main thread: it updates only while playing but reschedules itself every
        // 100 ms regardless, until onDestroy removes it. With totalTime 15 and a position of 4200
        // ms, elapsed is 4 and the text shows 11.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    horizontalBar.setProgress((int) videoView.getCurrentPosition());
                    int currentTime = (int) videoView.getCurrentPosition() / 1000;
                    tv_time.setText(String.valueOf(totalTime - currentTime));
                }
                ThreadUtil.runOnMainThread(this, 100L);
            }
        };
        ThreadUtil.runOnMainThread(runnable);

    }

    /**
     * The back key is swallowed, so the user leaves through the close button, and playback
     * otherwise ends only through the error path.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before release(), so state changes caused by releasing do not
        // run it. The ticker must be cancelled here, or it would go on rescheduling itself against
        // a released player.
        super.onDestroy();
        if (onStateChangeListener != null) {
            videoView.removeOnStateChangeListener(onStateChangeListener);
        }
        videoView.release();
        ThreadUtil.removeCallbackOnMain(runnable);
    }
}
