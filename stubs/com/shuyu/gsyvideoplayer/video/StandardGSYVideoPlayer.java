// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video, 7.x API),
// which no registry here serves. A FrameLayout that inflates the subclass's getLayoutId() layout,
// finds the library's view ids in it by name (start, progress, title, back, fullscreen, thumb,
// surface_container, loading, current, total, layout_top, layout_bottom; any may be missing),
// and plays the url through android.media.MediaPlayer. It reports the library's state numbers to
// GSYStateUiListener and, every 300 ms while playing, the progress to GSYVideoProgressListener.
// Touch: a single tap shows/hides the top and bottom bars, a double tap calls touchDoubleUp()
// (play/pause), and a horizontal drag seeks when setIsTouchWiget(true).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.Locale;

/**
 * In this stub, media plays through the platform MediaPlayer onto a SurfaceView. The library's
 * player plays through its own player manager (IJK kernel by default) onto a TextureView. The
 * library also offers window fullscreen, which is absent here.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int PROGRESS_TICK_MS = 300;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mIsTouchWiget = true;
    protected VideoAllCallBack mVideoAllCallBack;

    protected View mStartButton;
    protected SeekBar mProgressBar;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected View mLoadingProgressBar;
    protected View mThumbImageView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GSYStateUiListener mStateUiListener;
    private GSYVideoProgressListener mProgressListener;
    private MediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mBufferPercent;
    private int mPausedPosition;
    private long mSeekOnStart;
    private boolean mPauseBeforePrepared;
    private int mStateBeforeBuffering = CURRENT_STATE_PLAYING;
    private boolean mUserSeeking;
    private GestureDetector mGestureDetector;
    private float mDownX;
    private boolean mHorizontalDrag;
    private String mResPackage;

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || (mCurrentState != CURRENT_STATE_PLAYING
                    && mCurrentState != CURRENT_STATE_PLAYING_BUFFERING_START)) {
                return;
            }
            reportProgress();
            mHandler.postDelayed(this, PROGRESS_TICK_MS);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The control layout to inflate; subclasses return their own. 0 means a bare video surface. */
    public int getLayoutId() {
        // The library's StandardGSYVideoPlayer returns its own standard control layout here. This
        // stub returns 0, so an instance of this class itself gets no controls, only the surface.
        return 0;
    }

    private void init(Context context) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View.inflate(context, layoutId, this);
            // the layout's ids live in the same resource package as the layout itself
            mResPackage = getResources().getResourcePackageName(layoutId);
        } else {
            mResPackage = context.getPackageName();
        }
        mStartButton = find("start");
        mProgressBar = as(find("progress"), SeekBar.class);
        mTitleTextView = as(find("title"), TextView.class);
        mCurrentTimeTextView = as(find("current"), TextView.class);
        mTotalTimeTextView = as(find("total"), TextView.class);
        mBackButton = as(find("back"), ImageView.class);
        mFullscreenButton = as(find("fullscreen"), ImageView.class);
        mThumbImageViewLayout = as(find("thumb"), ViewGroup.class);
        mTextureViewContainer = as(find("surface_container"), ViewGroup.class);
        mTopContainer = as(find("layout_top"), ViewGroup.class);
        mBottomContainer = as(find("layout_bottom"), ViewGroup.class);
        mLoadingProgressBar = find("loading");

        if (mTextureViewContainer == null) {
            mTextureViewContainer = new FrameLayout(context);
            addView(mTextureViewContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
        mTextureViewContainer.addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mUserSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mUserSeeking = false;
                    seekTo((long) seekBar.getProgress() * getDuration() / 100);
                }
            });
        }
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Bars only toggle here and stay as left. The library's player also hides its
                // controls again by itself after a short delay.
                toggleBars();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return true;
            }
        });
        mTextureViewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSurfaceTouch(v, event);
            }
        });
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private View find(String name) {
        int id = getResources().getIdentifier(name, "id", mResPackage);
        return id == 0 ? null : findViewById(id);
    }

    private static <T> T as(View view, Class<T> type) {
        return type.isInstance(view) ? type.cast(view) : null;
    }

    // ---- set-up ----

    /** Sets the media to play. cacheWithPlay is kept but there is no caching proxy here. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        releasePlayer();
        GSYVideoManager.forget(this);
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mSeekOnStart = 0;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Puts view (usually a cover image) into the thumb layer shown before and after playback. */
    public void setThumbImageView(View view) {
        mThumbImageView = view;
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            updateUi();
        }
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Whether horizontal drags on the video seek. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        mStateUiListener = listener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    // ---- playback control ----

    /** Loads the url set by setUp and starts playing it once it is ready. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        GSYVideoManager.takeOver(this);
        releasePlayer();
        mPauseBeforePrepared = false;
        mBufferPercent = 0;
        mPausedPosition = 0;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == mPlayer) {
                    StandardGSYVideoPlayer.this.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mPlayer) {
                    onAutoCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mPlayer) {
                    StandardGSYVideoPlayer.this.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mPlayer) {
                    StandardGSYVideoPlayer.this.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mPlayer) {
                    StandardGSYVideoPlayer.this.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mPlayer) {
                    StandardGSYVideoPlayer.this.onSeekComplete();
                }
            }
        });
        setStateAndUi(CURRENT_STATE_PREPAREING);
        try {
            player.setDataSource(mUrl);
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Pauses playback (also an activity's onPause); a player still loading pauses once ready. */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
            return;
        }
        if (mPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            mPausedPosition = mPlayer.getCurrentPosition();
            mPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    /** Resumes a paused player; with seek it first returns to the position where it paused. */
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mPlayer != null && mCurrentState == CURRENT_STATE_PAUSE) {
            if (seek && mPausedPosition > 0) {
                mPlayer.seekTo(mPausedPosition);
            }
            mPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Seeks to position (ms). Before the media is ready, the seek is applied when it is. */
    public void seekTo(long position) {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mSeekOnStart = position;
        } else if (mPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            mPlayer.seekTo((int) position);
            mPausedPosition = (int) position;
            reportProgress();
        }
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /** Stops playback and frees the media player; the view goes back to state 0. */
    public void release() {
        GSYVideoManager.forget(this);
        releasePlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Play/pause toggle of the start button. */
    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                }
                startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                onVideoPause();
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                }
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume(false);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                }
                break;
            default:
                break;
        }
    }

    /** A double tap on the video: pauses or resumes once playback has started. */
    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            clickStartIcon();
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START);
    }

    /** Position in ms while playing, paused or buffering; otherwise 0. */
    public int getCurrentPositionWhenPlaying() {
        return isInPlayingState() ? mPlayer.getCurrentPosition() : 0;
    }

    /** Duration in ms once the media is loaded; otherwise 0. */
    public int getDuration() {
        return isInPlayingState() ? Math.max(0, mPlayer.getDuration()) : 0;
    }

    // ---- media player events (public as in the library's media listener) ----

    public void onPrepared() {
        if (mPlayer == null || mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        if (mSeekOnStart > 0) {
            mPlayer.seekTo((int) mSeekOnStart);
            mSeekOnStart = 0;
        }
        mPlayer.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        if (mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            onVideoPause();
        }
    }

    /** The media played to its end. */
    public void onAutoCompletion() {
        reportProgress();
        releasePlayer();
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /** The manager released this player. */
    public void onCompletion() {
        releasePlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onComplete(mUrl, mTitle, this);
        }
    }

    public void onError(int what, int extra) {
        releasePlayer();
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                mStateBeforeBuffering = mCurrentState;
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                setStateAndUi(mStateBeforeBuffering);
            }
        }
    }

    public void onBufferingUpdate(int percent) {
        mBufferPercent = percent;
    }

    public void onSeekComplete() {
    }

    // ---- state and UI ----

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(mProgressTick);
        if (state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mHandler.postDelayed(mProgressTick, PROGRESS_TICK_MS);
        }
        if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
                mProgressBar.setSecondaryProgress(0);
            }
            setText(mCurrentTimeTextView, 0);
        }
        updateUi();
        if (mStateUiListener != null) {
            mStateUiListener.onStateChanged(state);
        }
    }

    private void updateUi() {
        int state = mCurrentState;
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.setVisibility(state == CURRENT_STATE_NORMAL
                    || state == CURRENT_STATE_AUTO_COMPLETE ? VISIBLE : INVISIBLE);
        }
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(state == CURRENT_STATE_PREPAREING
                    || state == CURRENT_STATE_PLAYING_BUFFERING_START ? VISIBLE : INVISIBLE);
        }
        // The library swaps its own play and pause drawables on the start button. This stub uses
        // the platform's media icons.
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(state == CURRENT_STATE_PLAYING
                    || state == CURRENT_STATE_PLAYING_BUFFERING_START
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void reportProgress() {
        if (!isInPlayingState()) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = Math.max(0, mPlayer.getDuration());
        int percent = duration > 0 ? (int) ((long) position * 100 / duration) : 0;
        if (mProgressBar != null && !mUserSeeking) {
            mProgressBar.setProgress(percent);
            mProgressBar.setSecondaryProgress(mBufferPercent);
        }
        setText(mCurrentTimeTextView, position);
        setText(mTotalTimeTextView, duration);
        if (mProgressListener != null) {
            mProgressListener.onProgress(percent, mBufferPercent, position, duration);
        }
    }

    private static void setText(TextView view, int millis) {
        if (view != null) {
            int seconds = millis / 1000;
            view.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    private void toggleBars() {
        for (View bar : new View[]{mTopContainer, mBottomContainer}) {
            if (bar != null) {
                bar.setVisibility(bar.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
        }
    }

    /**
     * Only horizontal drags (seek) and taps are handled in this stub. The library's player also
     * turns vertical drags into brightness and volume changes.
     */
    private boolean onSurfaceTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > v.getWidth() / 20f) {
                    mHorizontalDrag = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHorizontalDrag && mIsTouchWiget && isInPlayingState() && v.getWidth() > 0) {
                    long delta = (long) ((event.getX() - mDownX) / v.getWidth() * getDuration());
                    long target = Math.max(0, Math.min(getDuration(), getCurrentPositionWhenPlaying() + delta));
                    seekTo(target);
                }
                mHorizontalDrag = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressTick);
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            // release() is valid in every player state and stops playback.
            player.release();
        }
    }
}
