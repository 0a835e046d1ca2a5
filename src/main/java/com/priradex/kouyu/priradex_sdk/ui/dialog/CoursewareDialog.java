/*
 * Full-screen dialog that pages through courseware entries, showing each page's image, the shared
 * title, an optional page title and a play button for the page's media. The field position holds
 * the current page index and is shared by the arrow handlers, playVideo, playAudio and the audio
 * error log. Navigation changes position first and then calls setMedia and setImageView with it.
 * setMedia always starts with reset, which stops the audio view, so switching pages ends any
 * playing audio. Video opens in VideoFullActivity, while audio plays inline with a remaining-time
 * countdown driven by the listener from setAudioView.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.Courseware;
import com.priradex.kouyu.priradex_sdk.media.IMediaListener;
import com.priradex.kouyu.priradex_sdk.media.audio.AudioConfig;
import com.priradex.kouyu.priradex_sdk.media.audio.DzAudioView;
import com.priradex.kouyu.priradex_sdk.media.video.VideoConfig;
import com.priradex.kouyu.priradex_sdk.media.video.VideoFullActivity;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.util.List;

/**
 * @title: 三方媒体结构化课件信息弹窗
 */
public class CoursewareDialog extends Dialog {
    private static final String TAG = "CoursewareDialog";
    private static final String BUTTON_NAME_AUDIO = "点击播放音频";
    private static final String BUTTON_NAME_VIDEO = "点击播放视频";

    private Context context;
    private Window window;
    private ImageView iv_courseware;
    private ImageView iv_back;
    private ImageView iv_next;
    private TextView tv_tips;
    private TextView banner_title;
    private String title;

    int position = 0;
    List<Courseware.DataBean> data;


    private LinearLayout mBtMediaPlay;
    private TextView mTvMediaButtonName;
    private LinearLayout mLlyeAudioTimeLine;
    private DzAudioView mDzAudioView;
    private TextView mTvCurrentTime;

    public CoursewareDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, data and title, all of which initView needs when
     * onCreate runs.
     */
    public CoursewareDialog(Context context, List<Courseware.DataBean> data, String title) {
        super(context);
        this.context = context;
        this.data = data;
        this.title = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.DialogAnimation;
        this.setContentView(R.layout.dialog_courseware);
        // MATCH_PARENT on both axes makes the dialog cover the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 暂停音频播放
     */
    public void audioPause() {
        // Requires onCreate to have run, since mDzAudioView is only bound in initView; audioResume
        // has the same need.
        mDzAudioView.pauseI();
    }

    /**
     * 继续播放音频
     */
    public void audioResume() {
        mDzAudioView.onResume(true);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void initView() {
        ImageView iv_close = findViewById(R.id.iv_close);
        iv_courseware = findViewById(R.id.iv_courseware);
        iv_back = findViewById(R.id.iv_back);
        tv_tips = findViewById(R.id.tv_tips);
        iv_next = findViewById(R.id.iv_next);
        banner_title = findViewById(R.id.banner_title);
        mBtMediaPlay = findViewById(R.id.llyt_media_play);
        mDzAudioView = findViewById(R.id.dz_audio);
        mTvMediaButtonName = findViewById(R.id.tv_button_name);
        mTvCurrentTime = findViewById(R.id.dz_tv_current_time);
        mLlyeAudioTimeLine = findViewById(R.id.dz_llyt_audio_time);

        // Page 0 is prepared first, so data must be non-empty. The arrow icons keep their layout
        // drawables until the first arrow press calls setIcon.
        setMedia(0);
        setImageView(0);
        setAudioView();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // setIcon runs with the target index before the bound check, so the icons update
                // even when the toast fires. From position 1, setIcon(0) greys the back arrow and
                // position then becomes 0.
                setIcon(position - 1);
                if (position == 0) {
                    Toast.makeText(context, "已经是第一页", Toast.LENGTH_SHORT).show();
                    return;
                }
                //上一页
                position--;
                setMedia(position);
                setImageView(position);

            }
        });
        iv_next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // With 3 pages at position 1, setIcon(2) greys the next arrow and position moves
                // to 2. A further press calls setIcon(3), which keeps it grey, and shows the
                // last-page toast.
                setIcon(position + 1);
                if (position == data.size() - 1) {
                    Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    return;
                }
                //下一页
                position++;
                setMedia(position);
                setImageView(position);
            }
        });

    }

    public void setImageView(int position) {
        LogUtil.w(TAG, "当前position:" + position);
        Glide.with(context).load(data.get(position).getContent())
                .skipMemoryCache(false).dontAnimate().into(iv_courseware);
        tv_tips.setText(title);
        // The title is padded with three spaces on each side. An empty or null title clears the
        // text so the previous page's title does not linger.
        if (!TextUtils.isEmpty(data.get(position).getTitle())) {
            banner_title.setText("   " + data.get(position).getTitle() + "   ");
        } else {
            banner_title.setText("");
        }
    }

    public void setAudioView() {
        mDzAudioView.setIMediaListener(new IMediaListener() {
            @Override
            public void onAutoCompletion() {
                reset();
            }

            @Override
            public void onCompletion() {
                reset();
            }

            @Override
            public void onError(int what, int extra) {
                // Errors are only logged with the current page's teaching stage id; the views are
                // not reset here.
                LogUtil.e("[音视频-音频]", "音频播放失败" + "-" + what + "-" + extra + "id-" +
                        data.get(position).getTeachingStage().getId());
            }

            @Override
            public void onProgress(int percent, int buffering, int currentPosition, int duration) {
                // Shows the time remaining: duration 90 and position 30 give 60, formatted by
                // DateUtil.mediaDuration inside parentheses like reset's placeholder.
                int remainingTime = duration - currentPosition;
                String time = "(" + DateUtil.mediaDuration(remainingTime) + ")";
                mTvCurrentTime.setText(time);
            }

            @Override
            public void onStateChanged(int currentState) {
                if (currentState == 6) {
                    // 播放器进入状态6时重置
                    reset();
                }
            }
        });
    }

    public void setMedia(int position) {
        reset();
        //根据媒体类型：视频/音频
        Courseware.DataBean bean = data.get(position);
        if (bean.getMedias() == null || bean.getMedias().size() == 0) {
            mBtMediaPlay.setVisibility(View.GONE);
            return;
        }
        // Only the first media item decides the button. Types 2 and 3 show it, and every other
        // type hides it.
        int mediaType = bean.getMedias().get(0).getMediaType();
        switch (mediaType) {
            case 2:
                // 视频
                mTvMediaButtonName.setText(BUTTON_NAME_VIDEO);
                mBtMediaPlay.setVisibility(View.VISIBLE);
                // The listener captures this page's bean, and each setMedia call replaces the
                // earlier listener.
                mBtMediaPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(bean);
                    }
                });
                break;
            case 3:
                // 音频
                mTvMediaButtonName.setText(BUTTON_NAME_AUDIO);
                mBtMediaPlay.setVisibility(View.VISIBLE);
                mBtMediaPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(bean);
                    }
                });
                break;
            case 1:
                mBtMediaPlay.setVisibility(View.GONE);
                break;
            default:
                mBtMediaPlay.setVisibility(View.GONE);
        }
    }

    public void playVideo(Courseware.DataBean bean) {
        // Reads the page through the position field. This matches the bean because navigation
        // updates position before calling setMedia.
        VideoConfig videoConfig = new VideoConfig(data.get(position)
                .getMedias().get(0).getMediaUrl(), title, true, data.get(position)
                .getContent());
        VideoFullActivity.launch(context, videoConfig);
    }

    public void playAudio(Courseware.DataBean bean) {
        // An empty URL returns before any view changes, so the play button stays visible.
        if (data.get(position).getMedias().get(0).getMediaUrl().isEmpty()) {
            LogUtil.e("[音视频-音频]", "音频url为空，无法播放");
            return;
        }
        // The play button gives way to the time line until reset restores it on completion, page
        // change or the state handled in setAudioView.
        mBtMediaPlay.setVisibility(View.GONE);
        mLlyeAudioTimeLine.setVisibility(View.VISIBLE);
        // 资源存在
        mDzAudioView.init(new AudioConfig(bean.getMedias().get(0).getMediaUrl(), bean.getTitle(), false));
        mDzAudioView.playI();
    }

    /**
     * 停止播放媒体，重置
     */
    public void reset() {
        // Serves both to prepare a page and to end playback. It shows the play button, hides the
        // audio view and time line, sets the countdown to (00:00:00), then stops the audio.
        mDzAudioView.setVisibility(View.GONE);
        mBtMediaPlay.setVisibility(View.VISIBLE);
        mLlyeAudioTimeLine.setVisibility(View.GONE);
        mTvCurrentTime.setText("(00:00:00)");
        mDzAudioView.stopI();
    }

    public void setIcon(int position) {
        //设置背景
        if (position <= 0) {
            iv_back.setBackgroundResource(R.drawable.icon_back_unactive);
        } else {
            iv_back.setBackgroundResource(R.drawable.icon_back_active);
        }
        if (position >= data.size() - 1) {
            iv_next.setBackgroundResource(R.drawable.icon_next_unactive);
        } else {
            iv_next.setBackgroundResource(R.drawable.icon_next_active);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the audio when the dialog leaves the window, so playback does not outlive it.
        mDzAudioView.stopI();
    }


}
