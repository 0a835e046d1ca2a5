/*
 * Wraps the base media view to play one video described by a VideoConfig. init hands the URL and
 * title to setUp and adds a cover image loaded by Glide. It then shows or disables the start
 * button, progress bar and touch gestures according to useControl, which touchDoubleUp also
 * checks.
 */
package com.priradex.kouyu.priradex_sdk.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.media.DzBaseMediaView;

public class DzVideoView extends DzBaseMediaView {

    VideoConfig mVideoConfig;

    public DzVideoView(Context context) {
        super(context);
    }

    public DzVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public DzVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public int getLayoutId() {
        return R.layout.layout_video;
    }

    /**
     * Must run before playback and before any double tap, because touchDoubleUp reads
     * mVideoConfig. Both screens in this package call it right after finding the view.
     */
    public void init(VideoConfig videoConfig) {
        mVideoConfig = videoConfig;
        setUp(mVideoConfig.videoUrl, true, mVideoConfig.videoTitle);
        //增加封面
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext()).load(mVideoConfig.coverUrl).into(imageView);
        setThumbImageView(imageView);
        //title
        getTitleTextView().setVisibility(VISIBLE);
        getTitleTextView().setText(mVideoConfig.videoTitle);
        getBackButton().setVisibility(VISIBLE);
        setControl(mVideoConfig.useControl);
        // Full screen is hidden in every mode, while the title and back button stay visible even
        // when controls are off.
        getFullscreenButton().setVisibility(GONE);
        getStartButton().setVisibility(mVideoConfig.useControl ? VISIBLE : GONE);
        findViewById(R.id.progress).setEnabled(mVideoConfig.useControl);
    }

    public void setControl(boolean enableControl) {
        setIsTouchWiget(enableControl);
        findViewById(R.id.start).setEnabled(enableControl);
    }

    @Override
    protected void touchDoubleUp() {
        if (mVideoConfig.useControl) {
            super.touchDoubleUp();
        }
    }


}
