/*
 * A video page: a cover image with a play button that opens full-screen playback. The layout is
 * inflated on construction, setCover loads the cover through Glide, and setPlayClick binds the
 * button so a tap passes the given URL, title and cover URL to setVideoClick.
 */
package com.priradex.kouyu.priradex_sdk.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.media.video.VideoConfig;
import com.priradex.kouyu.priradex_sdk.media.video.VideoFullActivity;

public class VideoPageView extends FrameLayout {
    public ImageView ivCover;
    public ImageView ivPlay;

    /**
     * Every constructor chains to the three-argument one, so initView runs exactly once whichever
     * is used.
     */
    public VideoPageView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_video, this);
        ivCover = findViewById(R.id.dz_iv_cover);
        ivPlay = findViewById(R.id.dz_iv_play);
    }


    public void setSize(int width , int height){
        this.setLayoutParams(new ViewGroup.LayoutParams(width,height));
    }
    /**
     * Each call replaces the play button's previous listener; the three values are captured when
     * this is called.
     */
    public void setPlayClick(final String url, final String title, final String coverUrl) {
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoClick(url,title,coverUrl);
            }
        });
    }

    public void setVideoClick(String path,String title ,String coverUrl) {
        // Builds the player config from the arguments with its third setting fixed to false, then
        // opens VideoFullActivity through its launch helper.
        VideoConfig videoConfig = new VideoConfig(path, title, false, coverUrl);
        VideoFullActivity.launch(getContext(), videoConfig);
    }

    public void setCover(String url) {
        Glide.with(getContext())
                .load(url)
                .dontAnimate()
                .into(ivCover);
    }

}
