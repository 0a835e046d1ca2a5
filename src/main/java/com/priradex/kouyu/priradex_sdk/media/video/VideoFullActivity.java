/*
 * Full-screen player screen that plays one VideoConfig and closes itself when playback completes,
 * when the player asks to close its window, or when a page-turn event arrives. launch passes the
 * config as a Serializable extra, and onCreate reads it back and starts playback. While started,
 * the activity is registered on the default EventBus so classroom media events can play, pause,
 * stop or seek the player from outside. onDestroy releases videos and unregisters.
 */
package com.priradex.kouyu.priradex_sdk.media.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.media.DzBaseMediaView;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMedia;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventTurnPage;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频全屏页面
 */
public class VideoFullActivity extends BaseActivity implements GSYStateUiListener, GSYVideoProgressListener {

    private static final String TAG = "VideoFullActivity";
    /**
     * Extra key for the config. It shares the text video_url with VideoFragment's argument key,
     * though here the value is a serialized VideoConfig object.
     */
    public final static String VIDEO_CONFIG = "video_url";
    DzVideoView mVideoPlayer;
    // 播放器配置数据
    VideoConfig mVideoConfig;

    public static void launch(Context context, VideoConfig videoConfig) {
        Intent intent = new Intent(context, VideoFullActivity.class);
        intent.putExtra(VIDEO_CONFIG, videoConfig);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The layout must be set before init looks up the player view, and initData must fill
        // mVideoConfig before init passes it on.
        initData();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times for one instance, for example after returning from the
        // background. EventBus throws if the same subscriber registers twice, so the check is
        // needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        mVideoConfig = (VideoConfig) getIntent().getSerializableExtra(VIDEO_CONFIG);
    }

    private void init() {
        mVideoPlayer = findViewById(R.id.dz_video);
        mVideoPlayer.init(mVideoConfig);
        mVideoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mVideoPlayer.setIWindowControl(new DzBaseMediaView.IWindowControl() {
            @Override
            public void closeWindow() {
                finish();
            }
        });
        setVideoPlayerListener();
        mVideoPlayer.startPlayLogic();
    }

    private void setVideoPlayerListener() {
        mVideoPlayer.setGSYStateUiListener(this);
        mVideoPlayer.setGSYVideoProgressListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        mVideoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPlayer.onVideoResume(true);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here rather than in onStop keeps media events arriving while the activity
        // is stopped but not yet destroyed.
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        mVideoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    public void onStateChanged(int state) {
        // 播放完成时关闭页面
        if (state == DzVideoView.CURRENT_STATE_AUTO_COMPLETE) {
            finish();
        }
    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }

    @Override
    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {

    }


    /**
     * Runs on the main thread because it drives the view. Type 1 plays, 2 pauses, 3 stops and 4
     * seeks to event.data.data.pos; any other type is ignored without a log entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMedia event) {
        switch (event.data.data.type) {
            case 1:
                LogUtil.e(TAG, "[上课平台-视频控制]-开始播放");
                mVideoPlayer.playI();
                break;
            case 2:
                LogUtil.e(TAG, "[上课平台-视频控制]-暂停播放");
                mVideoPlayer.pauseI();
                break;
            case 3:
                LogUtil.e(TAG, "[上课平台-视频控制]-停止播放");
                mVideoPlayer.stopI();
                break;
            case 4:
                LogUtil.e(TAG, "[上课平台-视频控制]-跳转播放" + event.data.data.pos);
                mVideoPlayer.seekToI(event.data.data.pos);
                break;
        }
    }

    /**
     * Any page-turn event closes the screen, whatever pageNum it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTurnPage event) {
        LogUtil.w(TAG, "[视频界面]翻页的消息收到了" + event.pageNum);
        finish();
    }
}
