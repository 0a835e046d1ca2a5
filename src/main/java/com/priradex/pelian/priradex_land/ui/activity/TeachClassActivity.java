/*
 * Runs the live-class screen for one class. onCreate asks the presenter for room tokens.
 * onTokenGot stores them in the static InClassInfo fields and only then calls initView, which
 * starts the class timers, installs the class fragment, initializes the message manager and joins
 * the RTC channel. InClassInfo also carries the class id, student id, clock offset and class
 * status shared with other code. EventBus events posted elsewhere drive the mode popups, the
 * finish flow and exits. exit tears the screen down before finishing with result 2.
 */
package com.priradex.pelian.priradex_land.ui.activity;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priradex.pelian.priradex_land.Constant;
import com.priradex.pelian.priradex_land.R;
import com.priradex.pelian.priradex_land.UserProfileManger;
import com.priradex.pelian.priradex_land.base.BaseActivity;
import com.priradex.pelian.priradex_land.bean.ActivityList;
import com.priradex.pelian.priradex_land.bean.AgoraInfo;
import com.priradex.pelian.priradex_land.bean.ClassInfo;
import com.priradex.pelian.priradex_land.bean.InClassInfo;
import com.priradex.pelian.priradex_land.http.ApiCallback;
import com.priradex.pelian.priradex_land.http.ApiClient;
import com.priradex.pelian.priradex_land.http.ApiStores;
import com.priradex.pelian.priradex_land.msgManager.MsgManager;
import com.priradex.pelian.priradex_land.msgManager.event.EventCancelClass;
import com.priradex.pelian.priradex_land.msgManager.event.EventClassFinish;
import com.priradex.pelian.priradex_land.msgManager.event.EventClassType;
import com.priradex.pelian.priradex_land.msgManager.event.EventExitClass;
import com.priradex.pelian.priradex_land.msgManager.event.EventFInishClass;
import com.priradex.pelian.priradex_land.msgManager.event.EventListen;
import com.priradex.pelian.priradex_land.msgManager.event.EventLogout;
import com.priradex.pelian.priradex_land.msgManager.event.EventNorml;
import com.priradex.pelian.priradex_land.ui.Presenter.TeachClassPresenter;
import com.priradex.pelian.priradex_land.ui.Rtc.AgoraVideoManager;
import com.priradex.pelian.priradex_land.ui.Rtc.RTCBaseVideoManger;
import com.priradex.pelian.priradex_land.ui.dialog.ActivityListDialog;
import com.priradex.pelian.priradex_land.ui.dialog.DemoPopup;
import com.priradex.pelian.priradex_land.ui.frgament.TeachClassFragment;
import com.priradex.pelian.priradex_land.ui.view.AgoraView;
import com.priradex.pelian.priradex_land.util.CountDownTimerManger2;
import com.priradex.pelian.priradex_land.util.DateUtil;
import com.priradex.pelian.priradex_land.util.log.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AgoraView so the presenter can report either the fetched room tokens (onTokenGot) or
 * a failed request (onNetworkError).
 */
public class TeachClassActivity extends BaseActivity<TeachClassPresenter> implements AgoraView {

    private static final String TAG = "TeachClassActivity";

    /**
     * Stays null until initView runs, so exit and reload check it before use; setMode later points
     * it at whichever fragment is actually shown.
     */
    protected TeachClassFragment classModeFragment;

    @BindView(R.id.fragment_content)
    FrameLayout fragmentContent;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.fl_time)//固定时间
            LinearLayout flTime;
    @BindView(R.id.tv_Stream)//画质模式
            TextView tvStream;
    @BindView(R.id.tv_time)
    Chronometer tvTime;

    @BindView(R.id.tv_moshi)
    TextView tvMoshi;

    @BindView(R.id.iv_reload)
    ImageView ivReload;

    @BindView(R.id.tv_inclass)//上课中文字
            TextView tvInclass;

    @BindView(R.id.tv_teahName)
    TextView tvTeahName;

    @BindView(R.id.ll_moshi)
    LinearLayout llMoshi;


    /**
     * Read from the "ClassInfo" intent extra in onCreate; it supplies the begin and end times, the
     * teacher name and the teacher tid used for every remote-stream call, and setMode passes it on
     * to the fragment.
     */
    private ClassInfo.DataBean dataBean;

    boolean stream = false;

    /**
     * A new window is created on every showPopu call, so this holds only the latest one, which is
     * the one exit dismisses.
     */
    private PopupWindow mPopupWindow;
    TextView tv_qingxi;
    TextView tv_putong; //流畅模式
    TextView tv_onlyvoice;
    TextView tv_auto;

    /**
     * Pre-class countdown only; countDownTimer cancels any earlier instance before replacing it,
     * so at most one runs.
     */
    private CountDownTimer mTimer;

    //0 自动，1清晰，2流畅，3仅声音
    int streamMode;

    /**
     * Passed to showPopuLesson when the mode row is tapped; EventClassType with ClassType 1 sets
     * it to 3, for which showPopuLesson sets no text.
     */
    int classType = 1;//1陪练模式，2听讲模式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_class);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read before the presenter call because initView, reached later through onTokenGot,
        // dereferences dataBean for times and teacher data.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dataBean = (ClassInfo.DataBean) getIntent().getSerializableExtra("ClassInfo");
        // The view is not built here. initView runs from onTokenGot, after the presenter has
        // delivered the room tokens, so classModeFragment stays null until then.
        mvpPresenter.init(InClassInfo.classId, InClassInfo.studentId);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    private void initView() {
        classModeFragment = new TeachClassFragment();
        tvTeahName.setText(dataBean.getTeacher().getNickname());
        try {
            // Times here are in seconds, as the multiplications by 1000 show; InClassInfo.difftime
            // shifts the device clock onto the class clock before any comparison with the begin
            // and end times.
            int nowTime = Integer.parseInt(DateUtil.getNowTime()) + InClassInfo.difftime;
            // The shared countdown runs until the class end: with end 4600 and nowTime 1000 it
            // gets 3,600,000 ms.
            CountDownTimerManger2.getInstance().start((dataBean.getEndTime() - nowTime) * 1000);

            // Decides between a class already under way (status 2, count up from the elapsed time)
            // and one not yet begun (status 1, wait, then count up from zero).
            if (nowTime >= dataBean.getBeginTime()) {
                InClassInfo.classStatus = 2;
                //正计时
                int diff = dataBean.getBeginTime() - nowTime;
                LogUtil.w(TAG, "准确时间:" + nowTime + ",difftime:" + diff);
                tvInclass.setBackgroundResource(R.drawable.green_radius);
                // The chronometer shows elapsedRealtime minus base. For example, with begin 1000
                // and nowTime 1060, diff is -60 and the base is now minus 59000 ms, so it starts at
                // 00:59.
                tvTime.setBase(SystemClock.elapsedRealtime() + (diff + 1) * 1000);
                tvTime.start();

            } else {
                InClassInfo.classStatus = 1;
                tvInclass.setBackgroundResource(R.drawable.gray_radius);
                // Class not started yet: wait until the begin time, then countDownTimer switches
                // to counting up from 00:00.
                countDownTimer((dataBean.getBeginTime() - nowTime) * 1000, 1000);
            }
        } catch (Exception e) {
            // A failed parse or time lookup only skips the timers; the fragment, messaging and
            // channel join below still run.
            e.printStackTrace();
        }

        // Installs the fragment, then initializes messaging, then joins the channel named by the
        // class id, with the user's profile id parsed as the numeric uid.
        setMode(new TeachClassFragment());
        initAgoraMsg();
        RTCBaseVideoManger.getInstance().joinChannel(String.valueOf(InClassInfo.classId), Integer.parseInt(UserProfileManger.getInstance().getId()));
    }

    //初始化Agora消息管理器
    private void initAgoraMsg() {
        // Passes the class id as the channel, the teacher tid, an empty string and the student id,
        // all as strings.
        MsgManager.getInstance().init(this, String.valueOf(InClassInfo.classId), String.valueOf(dataBean.getTeacher().getTid()), "", String.valueOf(InClassInfo.studentId));
    }


    /**
     * Replaces whatever sits in fragment_content. commitAllowingStateLoss lets this run even after
     * the activity state has been saved, where a plain commit would throw.
     */
    public void setMode(TeachClassFragment fragment) {
        LogUtil.w(TAG, "setMode" + fragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ClassInfo", dataBean);
        classModeFragment = fragment;
        classModeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without exit (a configuration change, the system): no events, start countdown
        // or chronometer keep the dead screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (null != mTimer) {
            mTimer.cancel();
        }
        if (null != tvTime) {
            tvTime.stop();
        }
    }

    @Override
    protected TeachClassPresenter createPresenter() {
        return new TeachClassPresenter(this);
    }

    /**
     * Tokens are stored in InClassInfo before initView, so they are in place when messaging is
     * initialized and the channel is joined.
     */
    @Override
    public void onTokenGot(AgoraInfo.DataBean data) {
        InClassInfo.appid = data.getAppId();
        InClassInfo.rmtToken = data.getRmtToken();
        InClassInfo.rtmToken = data.getRtmToken();
        InClassInfo.signalToken = data.getSignalToken();
        initView();
    }

    @Override
    public void onNetworkError() {
        toast("获取房间信息失败，退出重试");
        // Goes through the same path as the back key: before the end time that is exit, which with
        // no fragment yet only finishes.
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // At or after the end time, leaving turns into finishing: with end 4600 and nowTime 4600
        // the class is marked status 3 and the fragment's finishStar runs instead of exit.
        int nowTime = Integer.parseInt(DateUtil.getNowTime()) + InClassInfo.difftime;
        if (nowTime >= dataBean.getEndTime()) {
            InClassInfo.classStatus = 3;
            InClassInfo.isFinishClass = true;
            classModeFragment.finishStar(String.valueOf(InClassInfo.classId));
        } else {
            exit();
        }
    }

    @OnClick({R.id.back, R.id.tv_Stream, R.id.iv_reload, R.id.fl_time, R.id.ll_moshi})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_Stream://画质模式
                showPopu();
                break;
            case R.id.fl_time://固定时间

                // The teacher name is shown for 5000 ms and then hidden again; the Handler posts
                // to the looper of the thread that created it.
                tvTeahName.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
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
                break;

            case R.id.iv_reload:
                reload();
                break;
            case R.id.ll_moshi:
                showPopuLesson(classType);
                break;
        }
    }

    public void showPopu() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popu_change, null, false);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A transparent background drawable is set so that outside touches can dismiss the window
        // together with setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true); //点击外部隐藏
        // The content is measured before it is shown so its width is known for the placement
        // below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();

        int[] location = new int[2];
        tvStream.getLocationOnScreen(location);

        // The popup sits to the left of tvStream, level with its middle: with tvStream at (900,
        // 200), height 80 and content width 300, it shows at (600, 240).
        mPopupWindow.showAtLocation(tvStream, Gravity.NO_GRAVITY, location[0] - contentWidth, location[1] + tvStream.getHeight() / 2);


        tv_auto = contentView.findViewById(R.id.tv_auto);

        tv_qingxi = contentView.findViewById(R.id.tv_qingxi);

        tv_putong = contentView.findViewById(R.id.tv_putong);
        tv_onlyvoice = contentView.findViewById(R.id.tv_onlyvoice);

        // Marks only the option matching the current streamMode as selected.
        switch (streamMode) {
            case 0:
                tv_qingxi.setSelected(false);
                tv_putong.setSelected(false);
                tv_onlyvoice.setSelected(false);
                tv_auto.setSelected(true);
                break;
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
        }


        tv_qingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换清晰模式");
                tvStream.setText("清晰");
                AgoraVideoManager.auto = false;
                streamMode = 1;
                // Each manual choice clears AgoraVideoManager.auto. Clear and smooth first unmute
                // the teacher's video, which undoes voice-only, then pass stream type 0 or 1
                // respectively.
                RTCBaseVideoManger.getInstance().muteRemoteVideoStream(dataBean.getTeacher().getTid(), false);
                RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(dataBean.getTeacher().getTid(), 0);
                mPopupWindow.dismiss();
            }
        });


        tv_putong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换流畅模式");
                tvStream.setText("流畅");
                AgoraVideoManager.auto = false;
                streamMode = 2;
                RTCBaseVideoManger.getInstance().muteRemoteVideoStream(dataBean.getTeacher().getTid(), false);
                RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(dataBean.getTeacher().getTid(), 1);
                mPopupWindow.dismiss();
            }
        });

        tv_onlyvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换仅声音模式");
                tvStream.setText("仅声音");
                AgoraVideoManager.auto = false;
                streamMode = 3;
                // Voice-only mutes the teacher's remote video and leaves the stream type
                // unchanged.
                RTCBaseVideoManger.getInstance().muteRemoteVideoStream(dataBean.getTeacher().getTid(), true);
                mPopupWindow.dismiss();
            }
        });
        tv_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("切换为自动模式");
                tvStream.setText("自动");
                streamMode = 0;
                // Automatic mode only sets AgoraVideoManager.auto and makes no RTC call here.
                AgoraVideoManager.auto = true;
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 退出
     */
    public void exit() {
        // Before the tokens arrive there is no fragment: nothing has started, so the activity
        // only closes.
        if (classModeFragment == null) {
            finish();
            return;
        }
        // Stops the class countdown, releases the fragment, cancels the pre-class timer and
        // chronometer, closes the quality popup and unregisters from EventBus so no late event
        // reaches a closing screen. Result 2 then tells the caller the class screen was exited.
        CountDownTimerManger2.getInstance().cancel();
        classModeFragment.release();
        if (null != mTimer) {
            mTimer.cancel();
        }
        if (null != tvTime) {
            tvTime.stop();
        }

        if (null != mPopupWindow) {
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
        Glide.get(this).clearMemory();
    }


    public void reload() {
        // Clears the flag that makes EventNorml and EventListen ignore mode changes, even when
        // there is no fragment yet to reload.
        InClassInfo.isStufluency = false;
        if (classModeFragment == null)
            return;
        classModeFragment.reload();
    }


    /**
     * 倒计时
     *
     * @param millisInFuture
     * @param countDownInterval
     */
    private void countDownTimer(long millisInFuture, long countDownInterval) {
        if (mTimer != null) mTimer.cancel();
        // onTick does nothing; only onFinish matters, when the begin time is reached.
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(final long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "倒计时结束");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "[上课界面]倒计时");
                        //上课中
                        InClassInfo.classStatus = 2;
                        tvInclass.setBackgroundResource(R.drawable.green_radius);
                        //正计时
                        tvTime.setBase(SystemClock.elapsedRealtime());
                        tvTime.start();
                    }
                });


            }

        };
        mTimer.start();
    }

    public void getActivityList() {
        // Requests the activity list with the user's token. Only a successful, non-empty reply
        // whose first item has type 1 shows the dialog; every other outcome, failures included,
        // exits.
        addSubscription(ApiClient.retrofit().create(ApiStores.class).getActivityList(Constant.getListUrl() + "act/p/activity/main/list", UserProfileManger.getInstance().getToken()), new ApiCallback<ActivityList>() {
            @Override
            public void onSuccess(ActivityList model) {
                if (model.isSuccess()) {
                    if (model.getData() == null || model.getData().size() == 0) {
                        exit();

                    } else {
                        List<ActivityList.DataBean> lastAct = model.getData();
                        if (lastAct.get(0).getType() == 1) {
                            ActivityListDialog dialog = new ActivityListDialog(TeachClassActivity.this, lastAct);
                            dialog.show();
                        } else {
                            exit();
                        }
                    }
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


    //老师结束课程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventExitClass event) {
        LogUtil.w(TAG, "[上课界面]老师手动点击结束课程");
        // Acts only when the message says the class is finished: it sets the fragment's finished
        // UI, marks status 3 and starts finishStar.
        if (event.msgExitClass.data.finishClass) {//如果是结束课程
            if (classModeFragment != null) {
                classModeFragment.setTeachFinishUi();
            }
            InClassInfo.classStatus = 3;
            InClassInfo.isFinishClass = true;
            classModeFragment.finishStar(String.valueOf(InClassInfo.classId));
        }
    }


    //课程时间结束
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClassFinish efinish) {
        LogUtil.w(TAG, "[上课界面]课程倒计时结束");
        // Reveals the teacher name when the class time runs out; nothing here hides it again.
        tvTeahName.setVisibility(View.VISIBLE);
    }


    //结束课程弹窗
    @Subscribe
    public void onEvent(EventFInishClass efic) {
        // Subscribed on the posting thread, not MAIN. Type 1 looks for activities before leaving,
        // type 2 exits at once, and any other type is ignored.
        LogUtil.w(TAG, "[上课界面]结束课程弹窗:" + efic.type);
        if (efic.type == 1) { //查询活动
            getActivityList();
        } else if (efic.type == 2) {
            exit();
        }
    }


    //3分钟退出
    @Subscribe()
    public void onEvent(EventCancelClass ecc) {
        // Runs on the posting thread and exits unconditionally.
        LogUtil.w(TAG, "[上课界面]三分钟取消课程弹窗");
        exit();
    }

    //用户在其他设备上登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLogout logout) {
        LogUtil.w(TAG, "[上课界面]用户在其他设备上登录");
        toast("用户在其他设备上登录");
        exit();
    }

    //获取课程类型
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClassType ect) {
        LogUtil.w(TAG, "[上课界面]课程类型");
        // ClassType 0 only relabels the stream button. ClassType 1 also sets classType to 3 and
        // hides the mode row; other values change nothing.
        if (ect.ClassType == 0) {
            tvStream.setText("清晰");

        } else if (ect.ClassType == 1) {
            classType = 3;
            llMoshi.setVisibility(View.INVISIBLE);
            tvStream.setText("流畅");

        }
    }


    //陪练模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNorml normal) {
        LogUtil.w(TAG, "[上课界面]陪练模式");
        // Skipped while InClassInfo.isStufluency is true. The row is hidden while the popup shows,
        // and showPopuLesson keeps it hidden for practice mode.
        if (!InClassInfo.isStufluency) {
            llMoshi.setVisibility(View.INVISIBLE);
            tvMoshi.setText("陪练模式");
            classType = 1;
            showPopuLesson(1);
        }
    }


    //听讲模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventListen listen) {
        LogUtil.w(TAG, "[上课界面]听讲模式");
        // Same gate as EventNorml; after the popup closes, showPopuLesson makes the row visible
        // with the listening label.
        if (!InClassInfo.isStufluency) {
            llMoshi.setVisibility(View.INVISIBLE);
            classType = 2;
            showPopuLesson(2);
        }
    }

    public void showPopuLesson(int type) {
        // The popup is anchored at tvMoshi's left edge and vertical middle: with tvMoshi at (40,
        // 100) and height 60 it shows at (40, 130).
        int[] location = new int[2];
        tvMoshi.getLocationOnScreen(location);
        int xPos = location[0];
        int yPos = location[1] + tvMoshi.getHeight() / 2;
        final DemoPopup popup = new DemoPopup(this);
        switch (type) {
            case 1:
                popup.setText( "陪练模式:一定要积极发言哦，说的又好又对可以获得更多星星！ ");
                break;
            case 2:
                popup.setText("听讲模式:1. 老师说重点内容啦，注意听讲哦！ ");
                break;

            default:
                break;
        }
        popup.setBackground(null)
                .setBlurBackgroundEnable(false)
                .setClipToScreen(true)
                .showPopupWindow(xPos, yPos);

        // After 3000 ms the popup closes and the mode row is set by type: visible for 2, invisible
        // for 1; any other type only closes the popup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();

                if (type == 2) {

                    llMoshi.setVisibility(View.VISIBLE);
                    tvMoshi.setText("听讲模式");
                } else if (type == 1) {
                    llMoshi.setVisibility(View.INVISIBLE);
                    tvMoshi.setText("陪练模式");
                }


            }
        }, 3000);
    }


}
