/*
 * Runs the student side of a live class screen. It waits for the presenter to fetch channel
 * tokens, then starts the class clocks, the signalling manager, the class fragment and the RTC
 * channel. Once running, it reacts to EventBus events for mode changes, page turns, courseware
 * audio and video control, logout, cancel and finish. A finish event leads to a star request, then
 * an activity-list request, then a result dialog. Courseware audio plays in a DzAudioView whose
 * remaining time a one-second Timer refreshes. Much shared state lives in static InClassInfo
 * fields, and exit() tears down timers, the fragment and the EventBus registration before
 * finishing.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.bean.ActivityListWeb;
import com.priradex.kouyu.priradex_sdk.bean.AgoraInfo;
import com.priradex.kouyu.priradex_sdk.bean.ClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.FinishStar;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.media.IMediaListener;
import com.priradex.kouyu.priradex_sdk.media.audio.AudioConfig;
import com.priradex.kouyu.priradex_sdk.media.audio.DzAudioView;
import com.priradex.kouyu.priradex_sdk.media.video.VideoConfig;
import com.priradex.kouyu.priradex_sdk.media.video.VideoFullActivity;
import com.priradex.kouyu.priradex_sdk.msgManager.MsgManager;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventCancelClass;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventClassFinish;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventClassType;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventExitClass;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventFInishClass;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventListen;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventLogout;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMainTurn;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMedia;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNorml;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventTurnPage;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgMedia;
import com.priradex.kouyu.priradex_sdk.ui.Presenter.TeachClassPresenter;
import com.priradex.kouyu.priradex_sdk.ui.Rtc.AgoraVideoManager;
import com.priradex.kouyu.priradex_sdk.ui.Rtc.RTCBaseVideoManger;
import com.priradex.kouyu.priradex_sdk.ui.dialog.ActivityHtmlDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.FinishStarDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.lessonTypePopup;
import com.priradex.kouyu.priradex_sdk.ui.frgament.TeachClassFragment;
import com.priradex.kouyu.priradex_sdk.ui.view.AgoraView;
import com.priradex.kouyu.priradex_sdk.ui.whiteboard.WhiteboardManager;
import com.priradex.kouyu.priradex_sdk.util.CountDownTimerManger2;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;
import com.priradex.kouyu.priradex_sdk.util.OnClickEvent;
import com.priradex.kouyu.priradex_sdk.util.ToastUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the presenter's results through onTokenGot and onNetworkError; everything beyond the
 * basic views is built only after onTokenGot.
 */
public class TeachClassActivity extends BaseActivity<TeachClassPresenter>
        implements AgoraView {
    private static final String TAG = "TeachClassActivity";
    boolean stream = false;

    private FinishStar finishStarModel;
    private ActivityListWeb activityListWebModel;
    protected TeachClassFragment classModeFragment;
    ImageView back;
    TextView tvInclass;
    TextView tvTeahName;
    Chronometer tvTime;
    TextView tvStream;
    /**
     * Current class mode, matching the texts showPopuLesson uses for 1, 2 and 3; it starts at 1
     * and the mode events and courseware toggle move it.
     */
    public int classType = 1;
    FrameLayout fragmentContent;
    private ClassInfo.DataBean dataBean;
    private PopupWindow mPopupWindow;
    TextView tv_qingxi;
    TextView tv_putong;
    TextView tv_onlyvoice;
    TextView tv_auto;
    /**
     * Picture choice marked as selected in showPopu: 0 auto, 1 clear, 2 smooth, 3 voice only,
     * written by that popup's click handlers.
     */
    int streamType;
    /**
     * Pre-class countdown created by countDownTimer; exit and onDestroy both cancel it.
     */
    private CountDownTimer mTimer;
    ImageView ivReload;
    TextView tvMoshi;
    LinearLayout llMoshi;
    LinearLayout flTime;
    /**
     * True while the courseware toggle has forced mode 3; the mode in use before it is parked in
     * InClassInfo.classType.
     */
    public boolean isCourseType;//是否为课件切换
    ImageView ivCourseChange;
    ImageView ivDialogCourseChange;
    /**
     * Updated by EventTurnPage and setPageNum, read through getPageNum.
     */
    private int pageNum;//页码
    private DzAudioView mDzAudioView;
    public int showAudioTimeLine = View.GONE;//是否展示进度
    public String audioTimeLineStr = "音频播放中(00:00:00)";
    /**
     * Replaced by a fresh Timer on each playback start in timerStart; cancelProgressTimer stops
     * it.
     */
    private Timer progressTimer;
    TextView mTvCurrentTime;
    LinearLayout mLlyeAudioTimeLine;
    /**
     * Set when a full-screen video is launched so further play messages are ignored; onResume
     * clears it when the screen comes back.
     */
    private boolean inVideo = false;
    /**
     * Decided in showFinishStarDialog from the activity list, and read when a type 1 finish event
     * arrives on a pad.
     */
    private boolean hasActivity = false;

    /**
     * Setup order matters: views are bound first, then presenter.init starts the token request
     * whose answer (onTokenGot) builds the rest of the screen. The audio view is created here
     * because onResume and onPause use it straight after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_class);
        bindView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 禁止锁屏
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The class record passed by the caller; initView and the media handlers read the teacher,
        // the times and the courseware from it.
        dataBean = (ClassInfo.DataBean) getIntent().getSerializableExtra("ClassInfo");
        /*初始化白板*/
        WhiteboardManager.getInstance().init(String.valueOf(InClassInfo.classId), String.valueOf(InClassInfo.teachid));
        //获取token
        mvpPresenter.init(InClassInfo.classId, InClassInfo.studentId);
        //初始化音频ui
        initAudioView();
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with playVideo, which mutes the teacher before opening the full-screen player.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        //回到界面时取消老师声音的静音
        RTCBaseVideoManger.getInstance().muteRemoteAudioStream(InClassInfo.teachid, false);
    }

    /**
     * 绑定view
     */
    private void bindView() {
        back = findViewById(R.id.dz_back);
        tvInclass = findViewById(R.id.dz_tv_inclass);
        tvTeahName = findViewById(R.id.dz_tv_teahName);
        tvTime = findViewById(R.id.dz_tv_time);
        tvStream = findViewById(R.id.dz_tv_Stream);
        fragmentContent = findViewById(R.id.fragment_content);
        ivReload = findViewById(R.id.dz_iv_reload);
        tvMoshi = findViewById(R.id.dz_tv_moshi);
        llMoshi = findViewById(R.id.dz_ll_moshi);
        flTime = findViewById(R.id.dz_fl_time);
        ivCourseChange = findViewById(R.id.dz_iv_course_change);
        ivDialogCourseChange = findViewById(R.id.dz_iv_dialog_course_change);
        mTvCurrentTime = findViewById(R.id.dz_tv_current_time);
        mLlyeAudioTimeLine = findViewById(R.id.dz_llyt_audio_time);

        // All clickable controls share mOnClickEvent, which picks the action by view id.
        back.setOnClickListener(mOnClickEvent);
        tvStream.setOnClickListener(mOnClickEvent);
        ivReload.setOnClickListener(mOnClickEvent);
        flTime.setOnClickListener(mOnClickEvent);
        llMoshi.setOnClickListener(mOnClickEvent);
        ivCourseChange.setOnClickListener(mOnClickEvent);
        ivDialogCourseChange.setOnClickListener(mOnClickEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //回到界面后允许再次进入视频播放
        inVideo = false;
        // onPause cancels the progress timer and pauses the audio view; this is the matching
        // resume call.
        mDzAudioView.onResume(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelProgressTimer();
        mDzAudioView.pauseI();
    }

    /**
     * Runs once the tokens are stored. It starts the class-end countdown and uses the adjusted
     * clock to decide whether the class has begun. It then sets up signalling, installs the class
     * fragment and joins the RTC channel. An exception inside the try block is only printed, so
     * the fragment and channel steps still run.
     */
    private void initView() {
        classModeFragment = new TeachClassFragment();
        tvTeahName.setText(dataBean.getTeacher().getNickname());
        try {

            //判断课件切换是否展示
            if (InClassInfo.canShowCourseDialog) {
                // The hint shows while the stored display count is at most 3, and each display
                // adds one, so once the count passes 3 it stops appearing.
                if (UserProfileManger.getInstance().getCourseDialog() <= 3) {
                    ivDialogCourseChange.setVisibility(View.VISIBLE);
                    int shownCount = UserProfileManger.getInstance().getCourseDialog();
                    UserProfileManger.getInstance().setCourseDialog(shownCount + 1);
                }
            }

            // Local time in seconds, shifted by InClassInfo.difftime, compared with begin and end
            // times in the same unit. The countdown manager takes milliseconds: with end 4600 and
            // now 1000 it runs for 3,600,000 ms.
            int nowTime = Integer.parseInt(DateUtil.getNowTime()) + InClassInfo.difftime;
            //开启倒计时工具
            CountDownTimerManger2.getInstance().start((dataBean.getEndTime() - nowTime) * 1000);
            // The class has already begun: status becomes 2 and the chronometer counts up from the
            // begin time.
            if (nowTime >= dataBean.getBeginTime()) {
                // 上课计时
                InClassInfo.classStatus = 2;

                // 设置状态
                int diff = dataBean.getBeginTime() - nowTime;
                LogUtil.w(TAG, "准确时间:" + nowTime + ",与上课时间差:" + diff);
                tvInclass.setBackgroundResource(R.drawable.green_radius);
                // diff is zero or negative here. With begin 1000 and now 1030, diff is -30 and the
                // base is set 29 s in the past, so the chronometer starts at 00:29.
                tvTime.setBase(SystemClock.elapsedRealtime() + (diff + 1) * 1000);
                tvTime.start();
            } else {
                //课前计时
                InClassInfo.classStatus = 1;
                //设置状态
                tvInclass.setBackgroundResource(R.drawable.gray_radius);
                // The class has not begun: the countdown waits out the gap, e.g. begin 1100 and
                // now 1000 give 100,000 ms, and then switches to status 2.
                countDownTimer((dataBean.getBeginTime() - nowTime) * 1000, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setMode stores this instance in classModeFragment, so it is the one that exit, reload
        // and switchMode act on.
        TeachClassFragment fragment = new TeachClassFragment();
        initAgoraMsg();
        setMode(fragment);
        // Joins the channel named by the class id with the user id parsed as an int; this sits
        // outside the try block, so a non-numeric id throws NumberFormatException here.
        RTCBaseVideoManger.getInstance().joinChannel(String.valueOf(InClassInfo.classId), Integer.parseInt(UserProfileManger.getInstance().getId()));

    }

    /**
     * 初始化信令消息
     */
    private void initAgoraMsg() {
        // Starts the signalling manager for this class with the teacher's tid from dataBean and
        // the student id; the fourth argument is an empty string.
        MsgManager.getInstance().init(this, String.valueOf(InClassInfo.classId), String.valueOf(dataBean.getTeacher().getTid()), "", String.valueOf(InClassInfo.studentId));
    }

    /**
     * 停止音频播放的计时器
     */
    private void cancelProgressTimer() {
        // The label is reset only when a timer exists, so it keeps its text if no timer was ever
        // started.
        if (progressTimer != null) {
            progressTimer.cancel();
            mTvCurrentTime.setText("(00:00:00)");
        }
    }

    /**
     * Hands the class record to the fragment as its "ClassInfo" argument and swaps it into
     * fragment_content; commitAllowingStateLoss lets the swap go through even after the activity
     * state has been saved.
     */
    public void setMode(TeachClassFragment fragment) {
        LogUtil.w(TAG, "setMode" + fragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ClassInfo", dataBean);
        classModeFragment = fragment;
        classModeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, classModeFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees any players the GSY video library still holds.
        GSYVideoManager.releaseAllVideos();
        // Destroyed without exit (a configuration change, the system): the start countdown no
        // longer holds the dead screen. BaseActivity has already left EventBus.
        if (mTimer != null)
            mTimer.cancel();
    }

    @Override
    protected TeachClassPresenter createPresenter() {
        return new TeachClassPresenter(this);
    }

    /**
     * Stores the four tokens in static InClassInfo fields, then builds the screen; initView is
     * called only from here, so no class part starts until the tokens exist.
     */
    @Override
    public void onTokenGot(AgoraInfo.DataBean tokenModel) {
        InClassInfo.appid = tokenModel.getAppId();
        InClassInfo.rmtToken = tokenModel.getRmtToken();
        InClassInfo.rtmToken = tokenModel.getRtmToken();
        InClassInfo.signalToken = tokenModel.getSignalToken();
        //获取token成功后开始初始化直播和上课界面
        initView();

    }

    /**
     * Leaves through onBackPressed and so through exit; before initView has run, classModeFragment
     * is null and exit simply finishes.
     */
    @Override
    public void onNetworkError() {
        toast("获取房间信息失败，退出重试");
        onBackPressed();
    }

    /**
     * Builds a new picture-quality popup on each call, measures it to place it and marks the
     * current streamType. Each of its four choices updates streamType, the button text and the
     * teacher's remote stream, then dismisses the popup.
     */
    public void showPopu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popu_change, null, false);
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        int popupWidth, popupHeight;
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // placement below needs.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        int[] location = new int[2];
        tvStream.getLocationOnScreen(location);
        // The popup's right edge meets the button's left edge and its top sits at the button's
        // vertical middle: a button at x 900 and a popup 300 px wide give x 600.
        mPopupWindow.showAtLocation(tvStream, Gravity.NO_GRAVITY, (location[0] - popupWidth), location[1] + tvStream.getHeight() / 2);
        tv_auto = view.findViewById(R.id.tv_auto);
        tv_qingxi = view.findViewById(R.id.tv_qingxi);
        tv_putong = view.findViewById(R.id.tv_putong);
        tv_onlyvoice = view.findViewById(R.id.tv_onlyvoice);
        // Exactly the choice matching streamType is marked; a value outside 0 to 3 leaves none
        // selected.
        switch (streamType) {
            case 1:
                tv_qingxi.setSelected(true);
                tv_putong.setSelected(false);
                tv_onlyvoice.setSelected(false);
                tv_auto.setSelected(false);
                break;
            case 2:
                tv_qingxi.setSelected(false);
                tv_putong.setSelected(true);
                tv_onlyvoice.setSelected(false);
                tv_auto.setSelected(false);
                break;
            case 3:
                tv_qingxi.setSelected(false);
                tv_putong.setSelected(false);
                tv_onlyvoice.setSelected(true);
                tv_auto.setSelected(false);
                break;
            case 0:
                tv_qingxi.setSelected(false);
                tv_putong.setSelected(false);
                tv_onlyvoice.setSelected(false);
                tv_auto.setSelected(true);
                break;
        }

        // 清晰模式
        tv_qingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换清晰模式");
                tvStream.setText("清晰");
                // Manual choices clear AgoraVideoManager.auto. The clear choice unmutes the
                // teacher's video and requests remote stream type 0; the smooth choice does the
                // same with type 1.
                AgoraVideoManager.auto = false;
                streamType = 1;
                RTCBaseVideoManger.getInstance().muteRemoteVideoStream(dataBean.getTeacher().getTid(), false);
                RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(dataBean.getTeacher().getTid(), 0);
                mPopupWindow.dismiss();
            }
        });
        // 普通模式
        tv_putong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换流畅模式");
                tvStream.setText("流畅");
                AgoraVideoManager.auto = false;
                streamType = 2;
                RTCBaseVideoManger.getInstance().muteRemoteVideoStream(dataBean.getTeacher().getTid(), false);
                RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(dataBean.getTeacher().getTid(), 1);
                mPopupWindow.dismiss();
            }
        });
        // 只有声音
        tv_onlyvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换仅声音模式");
                tvStream.setText("仅声音");
                AgoraVideoManager.auto = false;
                streamType = 3;
                // Voice only mutes the teacher's remote video and leaves the stream type as it
                // was.
                RTCBaseVideoManger.getInstance().muteRemoteVideoStream(dataBean.getTeacher().getTid(), true);
                mPopupWindow.dismiss();
            }
        });
        // 自动模式
        tv_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换为自动模式");
                tvStream.setText("自动");
                // Auto only sets the flag back to true; the teacher's current mute and stream type
                // stay as the last manual choice left them.
                streamType = 0;
                AgoraVideoManager.auto = true;
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Back never uses the default behaviour; it always goes through exit, so timers and listeners
     * are released first.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Teardown order: the class-end countdown, the fragment's release, the pre-class timer, the
     * chronometer, the quality popup, then the EventBus registration. Result code 2 is set for the
     * caller before finishing.
     */
    public void exit() {
        // Before the token arrives initView has started nothing, so there is nothing to release.
        if (classModeFragment == null) {
            finish();
            return;
        }
        CountDownTimerManger2.getInstance().cancel();
        classModeFragment.release();
        if (mTimer != null)
            mTimer.cancel();
        if (tvTime != null)
            tvTime.stop();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        setResult(2);
        finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory image cache when the system is short of memory.
        Glide.get(this).clearMemory();
    }

    /**
     * Clears the poor-network flag first, which the courseware switch checks before allowing a
     * mode change, then asks the fragment to reload if one exists.
     */
    public void reload() {
        InClassInfo.isStufluency = false;
        if (classModeFragment == null) {
            return;
        }
        classModeFragment.reload();
    }

    /**
     * 倒计时上课
     */
    private void countDownTimer(long millisInFuture, long countDownInterval) {
        // Only one pre-class countdown runs at a time; a previous one is cancelled first.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // onTick is empty because only the end matters: it sets status 2 and starts the
        // chronometer from zero.
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "倒计时结束");
                // runOnUiThread runs the updates on the main thread, at once if already there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "[上课界面]倒计时");
                        InClassInfo.classStatus = 2;
                        tvInclass.setBackgroundResource(R.drawable.green_radius);
                        tvTime.setBase(SystemClock.elapsedRealtime());
                        tvTime.start();
                    }
                });

            }
        }.start();
    }

    /**
     * 老师手动结束课程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventExitClass eec) {
        // Acts only when the message's finishClass flag is true. The fragment then shows its
        // finished state, status becomes 3, and the star request is sent with the recorded talk
        // time.
        LogUtil.w(TAG, "[上课界面]老师手动点击结束课程当前课堂id" + InClassInfo.classId + "/当前学生Id:" + InClassInfo.studentId);
        if (eec.msgExitClass.data.finishClass) {
            if (classModeFragment != null) {
                classModeFragment.setTeachFinishUi();
            }
            InClassInfo.classStatus = 3;
            InClassInfo.isFinishClass = true;
            finishStar(String.valueOf(InClassInfo.classId), String.valueOf(InClassInfo.timeTalk));
        }

    }

    /**
     * 上课时结束课程的倒计时工具
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventClassFinish efex) {
        LogUtil.w(TAG, "[上课界面]课程倒计时结束");
        // Makes the teacher name visible when the class-end countdown ends; nothing here hides it
        // again.
        tvTeahName.setVisibility(View.VISIBLE);
    }

    /**
     * 接收结束的消息---处理星星盘
     */
    @Subscribe
    public void onEvent(final EventFInishClass efic) {
        // Subscribed without a thread mode, so it runs on the thread that posts the event. Talk
        // time and stars are zeroed before any exit.
        LogUtil.w(TAG, "[上课界面]结束课程弹窗:" + efic.type);
        InClassInfo.timeTalk = 0;
        InClassInfo.talkStar = 0;

        // Type 1 on a pad tells the main screen to turn with 2 when the finish dialog found
        // activities and with 1 otherwise, then exits. Type 2 only exits; any other type only
        // resets the counters.
        if (efic.type == 1) {
            if (MyApplication.isPad()) {
                if (hasActivity) {
                    EventBus.getDefault().post(new EventMainTurn(TAG, 2));
                } else {
                    EventBus.getDefault().post(new EventMainTurn(TAG, 1));
                }
                exit();
            } else {
                exit();
            }
        } else if (efic.type == 2) {
            exit();
        }
    }

    /**
     * 三分钟取消课程的弹窗
     */
    @Subscribe
    public void onEvent(final EventCancelClass ecc) {
        // Also runs on the posting thread, and exits without any finish dialog.
        LogUtil.w(TAG, "[上课界面]三分钟取消课程弹窗");
        exit();
    }

    /**
     * 用户在其他设备上登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventLogout el) {
        // Forced out by a login on another device: a toast, then the full exit.
        LogUtil.w(TAG, "[上课界面]用户在其他设备上登录");
        toast("用户在其他设备上登录");
        exit();
    }

    /**
     * 显示课程的类型
     * type---0--清晰
     * type---1--切换为教材模式并展示弹框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventClassType event) {
        LogUtil.w(TAG, "[上课界面]课程类型");
        // ClassType 0 only relabels the quality button. 1 forces mode 3, hides the mode bar, shows
        // its popup and labels the button smooth. Other values do nothing.
        if (event.ClassType == 0) {
            tvStream.setText("清晰");
        } else if (event.ClassType == 1) {
            classType = 3;
            llMoshi.setVisibility(View.INVISIBLE);
            showPopuLesson(classType);
            tvStream.setText("流畅");
        }
    }

    /**
     * 普通模式回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventNorml event) {
        LogUtil.w(TAG, "[上课界面]陪练模式");
        // Only a switch from mode 2 is handled; in mode 1 or 3 the event is ignored.
        if (classType == 2) {
            llMoshi.setVisibility(View.INVISIBLE);
            tvMoshi.setText("陪练模式");
            classType = 1;
            showPopuLesson(classType);
        }
    }

    /**
     * 听讲模式回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventListen event) {
        LogUtil.w(TAG, "[上课界面]听讲模式");
        // Only mode 1 moves to 2, so a listen event during mode 3 leaves the textbook mode in
        // place.
        if (classType == 1) {
            llMoshi.setVisibility(View.INVISIBLE);
            classType = 2;
            showPopuLesson(classType);
        }
    }

    /**
     * 翻页时重置音频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventTurnPage event) {
        LogUtil.w(TAG, "[上课界面-Activity]翻页的消息收到了" + event.pageNum);
        // Every page turn stops the current courseware audio, hides its timeline and stops the
        // progress timer.
        pageNum = event.pageNum;
        resetAudio();
    }

    /**
     * 显示当前模式详细界面.
     */
    public void showPopuLesson(final int type) {
        // Anchors the popup at the mode label's left edge and vertical middle, and shows the text
        // for the mode. After 3000 ms it dismisses the popup and restores the mode bar: hidden for
        // mode 1, shown with the mode name for 2 and 3.
        int[] location = new int[2];
        tvMoshi.getLocationOnScreen(location);
        int xLocation = location[0];
        int yLocation = (location[1] + tvMoshi.getHeight() / 2);


        final lessonTypePopup popup = new lessonTypePopup(TeachClassActivity.this);
        switch (type) {
            case 1:
                popup.setText("陪练模式:一定要积极发言哦，说的又好又对可以获得更多星星！ ");
                break;
            case 2:
                popup.setText("听讲模式:1. 老师说重点内容啦，注意听讲哦！ ");
                break;
            case 3:
                popup.setText("教材模式:课件已放大，请仔细观察细节。多多开口获得更多星星哦！");
                break;
            default:
                break;
        }
        popup.setBackground(null)
                .setBlurBackgroundEnable(false)
                .setClipToScreen(true)
                .showPopupWindow(xLocation, yLocation);
        //3s后销毁。
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delayed task uses the popup and type captured at call time, so a mode change
                // within the 3 s does not alter what it restores.
                popup.dismiss();
                switch (type) {
                    case 1:
                        llMoshi.setVisibility(View.INVISIBLE);
                        tvMoshi.setText("陪练模式");
                        break;
                    case 2:
                        llMoshi.setVisibility(View.VISIBLE);
                        tvMoshi.setText("听讲模式");
                        break;
                    case 3:
                        llMoshi.setVisibility(View.VISIBLE);
                        tvMoshi.setText("教材模式");
                        break;
                    default:
                        break;
                }
            }
        }, 3000);


    }

    /**
     * 视频控制模块
     */
    public void controlVideo(MsgMedia msg) {
        // Only type 1 (play) is handled; when called from the EventMedia handler, msg.data.page
        // has already been checked against the courseware size.
        switch (msg.data.type) {
            //播放
            case 1:
                LogUtil.e(TAG, "[上课平台-视频控制]-开始播放");
                //播放视频
                playVideo(dataBean.getCourseware().get(msg.data.page));
                break;
            default:
                break;
        }
    }

    public void playVideo(ClassInfo.DataBean.CoursewareBean coursewareBean) {
        // inVideo blocks a second launch until onResume clears it.
        if (inVideo) {
            return;
        }
        //播放视频时将老师的静音
        RTCBaseVideoManger.getInstance().muteRemoteAudioStream(InClassInfo.teachid, true);
        //停止音频播放
        mDzAudioView.stopI();
        //当媒体链接为空的时候不让进入播放
        if (coursewareBean.getMedias().get(0).getMediaUrl().isEmpty()) {
            LogUtil.e(TAG, "[上课平台-视频]视频接为空-index-" + dataBean.getCourseware().indexOf(coursewareBean));
            return;
        }
        // The flag is set only when a non-empty URL goes to the player; the page's first media is
        // always the one used.
        inVideo = true;
        // Opens the full-screen player with the URL, title and content; the false argument is
        // passed to VideoConfig as is.
        VideoFullActivity.launch(this, new VideoConfig(coursewareBean.getMedias().get(0).getMediaUrl(), coursewareBean.getTitle(), false, coursewareBean.getContent()));


    }

    /**
     * 音频控制模块
     */
    public void controlAudio(MsgMedia msg) {
        // Message types map to 1 play, 2 pause, 3 stop and 4 seek to msg.data.pos; any other type
        // is ignored.
        switch (msg.data.type) {
            //播放
            case 1:
                LogUtil.e(TAG, "[上课平台-音频控制]-开始播放");
                //进行音频播放
                playAudio(dataBean.getCourseware().get(msg.data.page));
                break;
            //暂停
            case 2:
                LogUtil.e(TAG, "[上课平台-音频控制]-暂停播放");
                mDzAudioView.pauseI();
                break;
            //停止
            case 3:
                LogUtil.e(TAG, "[上课平台-音频控制]-停止播放");
                mDzAudioView.stopI();
                break;
            //跳转
            case 4:
                LogUtil.e(TAG, "[上课平台-音频控制]-跳转播放" + msg.data.pos);
                mDzAudioView.seekToI(msg.data.pos);
                break;
            default:
                break;
        }
    }

    /**
     * 播放音频
     */
    public void playAudio(ClassInfo.DataBean.CoursewareBean coursewareBean) {
        // The timeline row is shown before the URL check. The audio view is then re-initialised
        // with the page's first media and started, and the remaining-time timer starts when the
        // view reports state 1.
        mLlyeAudioTimeLine.setVisibility(View.VISIBLE);
        if (coursewareBean.getMedias().get(0).getMediaUrl().isEmpty()) {
            LogUtil.e(TAG, "[上课平台-音频]音频链接为空-index-" + dataBean.getCourseware().indexOf(coursewareBean));
            return;
        }
        mDzAudioView.init(new AudioConfig(coursewareBean.getMedias().get(0).getMediaUrl(), coursewareBean.getTitle(), false));
        mDzAudioView.playI();
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }


    /**
     * 音频播放ui控制
     */

    private void initAudioView() {
        mDzAudioView = new DzAudioView(this);
        // Completion, auto-completion and state 6 all end in resetAudio, state 1 starts the
        // one-second timer, and errors are only logged.
        mDzAudioView.setIMediaListener(new IMediaListener() {
            @Override
            public void onCompletion() {
                resetAudio();
            }

            @Override
            public void onAutoCompletion() {
                resetAudio();
            }

            @Override
            public void onError(int what, int extra) {
                LogUtil.e("[上课平台-音频]", "音频播放失败-" + what + "-" + extra + "id");
            }

            @Override
            public void onProgress(int percent, int secondaryProgress, int currentPositionWhenPlaying, int duration) {
                // The label shows the time left: a duration of 90000 with a position of 30000
                // passes 60000 to DateUtil.mediaDuration.
                String position = "(" + DateUtil.mediaDuration(duration - currentPositionWhenPlaying) + ")";
                mTvCurrentTime.setText(position);
            }

            @Override
            public void onStateChanged(int status) {
                // 6: 自动播放完成, 1: 开始播放
                if (status == 6) {
                    resetAudio();
                } else if (status == 1) {
                    timerStart();
                }
            }

        });
    }

    /**
     * 重置音频相关ui
     */
    private void resetAudio() {
        // Resets the label, hides the timeline, pauses playback and stops the timer; runs on
        // completion and on every page turn.
        mTvCurrentTime.setText("(00:00:00)");
        mLlyeAudioTimeLine.setVisibility(View.GONE);
        mDzAudioView.pauseI();
        cancelProgressTimer();
    }

    private void timerStart() {
        // The task runs on the Timer's own thread, so the text update is posted to the UI thread.
        // The timer cancels itself once the position reaches a non-zero duration. A duration of 0
        // means nothing is loaded yet, so the tick is skipped. A timer of an earlier start is
        // cancelled first.
        if (progressTimer != null)
            progressTimer.cancel();
        // The first run is immediate, then it repeats every 1000 ms.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int currentPositionWhenPlaying = mDzAudioView.getCurrentPositionWhenPlaying();
                final int duration = mDzAudioView.getDuration();
                Log.e("lkkkkk---", currentPositionWhenPlaying + "-" + duration + "");
                if (duration != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String time = "(" + DateUtil.mediaDuration(duration - currentPositionWhenPlaying) + ")";
                            mTvCurrentTime.setText(time);
                        }
                    });
                }
                // Once the position equals a non-zero duration, the cancel is posted to the UI
                // thread, and that also resets the label.
                if (currentPositionWhenPlaying == duration && duration != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressTimer();
                        }
                    });
                }
            }
        }, 0, 1000);
    }


    /**
     * 接收课件视频事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventMedia event) {
        LogUtil.w(TAG, "[音视频控制]的消息收到了");
        // Pages at or beyond the courseware count are dropped with a log.
        if ((event.data.data.page) >= dataBean.getCourseware().size()) {
            LogUtil.w(TAG, "[音视频控制]找不到对应的教材" + "-page-" + event.data.data.page);
            return;
        }
        // The page's first media decides: type 2 goes to video, type 3 to audio, and anything else
        // is ignored.
        if (dataBean.getCourseware().get(event.data.data.page).getMedias().get(0).getMediaType() == 2) {
            controlVideo(event.data);
        } else if (dataBean.getCourseware().get(event.data.data.page).getMedias().get(0).getMediaType() == 3) {
            controlAudio(event.data);
        }
    }

    /**
     * Posts the class id and duration as a request body with the user token. The answer is stored
     * in any case, and the activity list is fetched only when it succeeds and carries data. A
     * failure only toasts, so the screen stays open.
     */
    public void finishStar(String classId, String duration) {
        Map<String, String> map = new HashMap<>();
        map.put("classId", classId);
        map.put("duration", duration);
        RequestBody requestBody = setRequestBody(map);
        addSubscription(ApiClient.retrofit().create(ApiStores.class)
                .finishStar(UserProfileManger.getInstance().getToken(), requestBody), new ApiCallback<FinishStar>() {

            @Override
            public void onSuccess(FinishStar model) {
                finishStarModel = model;
                if (model.isSuccess()) {
                    if (model.getData() != null) {
                        getActivityList();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                toast("结束加星失败:" + msg);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void getActivityList() {
        // Requests the list from Constant.getListUrl() plus a fixed path. A failed call or an
        // unsuccessful answer exits, while success opens the star dialog.
        addSubscription(ApiClient.retrofit().create(ApiStores.class)
                .getActivityList(Constant.getListUrl() + "act/p/activity/main/list", UserProfileManger.getInstance().getToken()), new ApiCallback<ActivityListWeb>() {

            @Override
            public void onSuccess(ActivityListWeb model) {
                activityListWebModel = model;
                if (model.isSuccess()) {
                    showFinishStarDialog();
                } else {
                    exit();
                }
            }

            @Override
            public void onFailure(String msg) {
                exit();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Reads finishStarModel from finishStar and activityListWebModel from getActivityList, so it
     * runs only after both answers have arrived.
     */
    public void showFinishStarDialog() {
        /*展示弹框*/
        FinishStarDialog finishStarDialog = new FinishStarDialog(this, finishStarModel.getData().getTotal());
        // hasActivity ends up true only for a non-null, non-empty list, and the finish event reads
        // it later.
        if (activityListWebModel.getData() == null) {
            hasActivity = false;
        } else if (activityListWebModel.getData().size() > 0) {
            hasActivity = true;
        } else {
            hasActivity = false;
        }
        finishStarDialog.setHasActivity(hasActivity);
        finishStarDialog.show();
    }

    public void showActivityDialog() {
        new ActivityHtmlDialog(this).show();
    }


    /**
     * One listener for every bound control, choosing the action by view id.
     */
    private OnClickEvent mOnClickEvent = new OnClickEvent(1000) {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.dz_back) {
                //返回
                onBackPressed();
            } else if (id == R.id.dz_tv_Stream) {
                //清晰度按钮点击不做处理

            } else if (id == R.id.dz_iv_reload) {
                //重载
                llMoshi.setVisibility(View.INVISIBLE);
                // Reload resets the fragment's static lesson type to 1 and hides the mode bar
                // before reloading.
                TeachClassFragment.lessonType = 1;
                reload();

            } else if (id == R.id.dz_ll_moshi) {
                //显示模式
                showPopuLesson(classType);

            } else if (id == R.id.dz_fl_time) {
                //点击时间显示老师姓名
                tvTeahName.setVisibility(View.VISIBLE);
                // The name is hidden 5000 ms after the tap; each tap posts its own delayed hide.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTeahName.setVisibility(View.GONE);
                            }
                        });

                    }
                }, 5000);
            } else if (id == R.id.dz_iv_course_change) {//课件切换
                //隐藏课件切换提示
                ivDialogCourseChange.setVisibility(View.GONE);
                // Pressing the switch also stops the hint from showing for the rest of the class,
                // even when the switch is then refused.
                InClassInfo.canShowCourseDialog = false;
                if (InClassInfo.isStufluency) {
                    ToastUtil.showToast(TeachClassActivity.this, "当前网络不佳，无法切换课堂模式");
                    return;
                }
                // Before the token arrives there is no class screen to switch.
                if (classModeFragment == null) {
                    return;
                }
                // The first press saves the current mode in InClassInfo.classType and forces mode
                // 3, and the next press restores it. From mode 2, a press gives 3 with 2 saved,
                // and a second press gives 2 again. Both paths tell the fragment to switchMode.
                if (!isCourseType) {
                    llMoshi.setVisibility(View.INVISIBLE);
                    InClassInfo.classType = classType;
                    classType = 3;
                    showPopuLesson(3);
                    TeachClassFragment.lessonType = 3;
                    isCourseType = true;
                    classModeFragment.switchMode();
                } else {
                    llMoshi.setVisibility(View.INVISIBLE);
                    classType = InClassInfo.classType;
                    showPopuLesson(classType);
                    TeachClassFragment.lessonType = classType;
                    isCourseType = false;
                    classModeFragment.switchMode();
                }
            } else if (id == R.id.dz_iv_dialog_course_change) {
                //弹框-首次进入不再显示
                ivDialogCourseChange.setVisibility(View.GONE);
                // Tapping the hint hides it for the rest of the class and switches the fragment's
                // mode directly.
                InClassInfo.canShowCourseDialog = false;
                classModeFragment.switchMode();
            }
        }
    };
}
