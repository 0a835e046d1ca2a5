/*
 * Shows a DzVideoView inside a fragment and starts playback at once. newInstance stores a string
 * argument, and onCreateView parses it with Gson into a VideoConfig. init then binds the player,
 * wires the back button and the close-window callback, registers this fragment as state and
 * progress listener, and calls startPlayLogic. The fragment's pause and resume are forwarded to
 * the player, and destroying the fragment releases the shared video manager.
 */
package com.priradex.kouyu.priradex_sdk.media.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.media.DzBaseMediaView;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

/**
 * 视频片段播放类
 */
public class VideoFragment extends BaseFragment implements GSYStateUiListener, GSYVideoProgressListener {

    DzVideoView mVideoPlayer;
    // 播放器配置数据
    VideoConfig mVideoConfig;
    // rootView
    View rootView;

    /**
     * The string stored under video_url is later parsed as JSON of a VideoConfig, so callers pass
     * that JSON, for example {"videoUrl":"...","useControl":true}.
     */
    public static VideoFragment newInstance(String videoUrl) {
        Bundle args = new Bundle();
        args.putString("video_url", videoUrl);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_changepswd, container, false);
        // initData must come before init, since init hands mVideoConfig to the player.
        initData();
        init();
        return rootView;
    }

    private void initData() {
        String videoJson = getArguments().getString("video_url");
        mVideoConfig = (new Gson()).fromJson(videoJson, VideoConfig.class);
    }

    private void init() {
        mVideoPlayer = rootView.findViewById(R.id.dz_fragment_video);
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
                // Closing the player window removes this fragment through the host activity's
                // fragment manager rather than finishing the activity.
                getActivity().getSupportFragmentManager().beginTransaction().remove(VideoFragment.this).commit();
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
    public void onPause() {
        super.onPause();
        mVideoPlayer.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoPlayer.onVideoResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A static call on the shared manager, so it releases every player the manager tracks, not
        // only this fragment's view.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public boolean onBackPressed() {
        // Player callbacks are cleared before the base class handles back, and the method then
        // reports the press as consumed by returning true.
        mVideoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
        return true;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }

    @Override
    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {

    }
}
