/*
 * Runs the student's side of a live one-on-one class: local and teacher video through the RTC
 * manager, a courseware pager, speak-time stars with a progress bar, waiting countdowns before the
 * teacher arrives, and network indicators. The static lessonType picks the layout at inflate time,
 * and onViewCreated wires data, engine callbacks, local video and the waiting UI in that order.
 * Engine callbacks update the shared static InClassInfo flags and hop to the UI thread before
 * touching views. EventBus events switch modes, turn pages and show awards, and each mode switch
 * or reload replaces this fragment with a new instance that reads the same statics. The current
 * page lives in TeachClassActivity, so it survives those replacements.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.ClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.msgManager.MsgManager;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventAwardsJoin;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventClassType;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventListen;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNetChanged;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNorml;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventStar;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventTurnPage;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgErasureME;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgFactory;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.Events;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.RxBus;
import com.priradex.kouyu.priradex_sdk.ui.AnimatorPath.AnimatorSet;
import com.priradex.kouyu.priradex_sdk.ui.Presenter.ClassModePresenter;
import com.priradex.kouyu.priradex_sdk.ui.Rtc.AgoraVideoManager;
import com.priradex.kouyu.priradex_sdk.ui.Rtc.RTCBaseVideoManger;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;
import com.priradex.kouyu.priradex_sdk.ui.banner.ViewPagerRecyclerView;
import com.priradex.kouyu.priradex_sdk.ui.dialog.CancelLessonDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.JoinClassFailDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.NetworkDialog;
import com.priradex.kouyu.priradex_sdk.ui.view.ClassModeView;
import com.priradex.kouyu.priradex_sdk.ui.view.SquareProgressBar;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;
import com.priradex.kouyu.priradex_sdk.util.ToastUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.priradex.kouyu.priradex_sdk.util.log.OSSpeakTimeAlgorithmUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeachClassFragment extends BaseFragment<ClassModePresenter> implements ClassModeView, View.OnClickListener {
    /**
     * Values that setTimeUi compares against InClassInfo.classStatus to choose between the
     * countdown to the begin time and the three-minute wait.
     */
    public final static int inClass = 2;
    public final static int finishClass = 3;
    public final static int unStart = 1;
    private static final String TAG = "TeachClassFragment";
    ConstraintLayout clRemoteBg;
    ConstraintLayout activityVideoChatView;
    RelativeLayout mRemoteContainer;
    RelativeLayout mLocalContainer;
    ImageView ivRemote;
    ImageView ivLocal;
    /**
     * Static so that a replacement fragment built by switchMode or reload inflates the layout for
     * the current mode: 2 picks fragment_teach_listen, 3 picks fragment_teach_liuchang, and
     * anything else picks fragment_teach. release and reload reset it to 1.
     */
    public static int lessonType = 1;
    ImageView ivStar;
    TextView tvName;
    TextView tvStar;
    ImageView iv_dianzan;
    ImageView ivNetwork;
    SquareProgressBar squareProgressBar;
    ImageView ivStar2;
    TextView tvCountdown;
    ImageView ivBack;
    ImageView ivNext;
    TextView bannerTitle;
    public ViewPagerRecyclerView pageRecyclerView;
    ConstraintLayout netErrorView;
    private View contentView;
    public boolean islisten;
    int uid;
    int classId;
    int teacherId;
    private AnimatorSet animationSet;
    /**
     * Read from the "ClassInfo" argument in initdata; it supplies the teacher id, student
     * nickname, begin time and courseware list.
     */
    public ClassInfo.DataBean dataBean;
    private CountDownTimer mTimer;

    private CountDownTimer mTimer2;
    /**
     * Written by onConnectionStateChanged and copied into the replacement fragment by switchMode.
     * setTimeUi treats 2 as a failed join and 1 as connected.
     */
    public int stateJoin; //加入房间状态
    /**
     * The last multiple of the send step at which speak time was sent; it starts at 0, so the
     * first send happens once total time reaches one step.
     */
    private int lastSpeakTimeSendPoint;
    private SurfaceView surfaceViewMe;
    private SurfaceView surfaceViewTeacher;
    /**
     * Created lazily and reused; switchMode hands the same instance to the next fragment so a
     * showing dialog is not duplicated.
     */
    private JoinClassFailDialog joinClassFailDialog = null;
    private NetworkDialog networkDialog = null;
    /**
     * -1 means no level has been shown yet, so the first non-zero quality report always updates
     * the icon.
     */
    private int lastAgoraNetworkLevelMe = -1;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // lessonType is read only here, so changing it affects the screen only once a new fragment
        // is created.
        if (lessonType == 3) {
            contentView = inflater.inflate(R.layout.fragment_teach_liuchang, container, false);
        } else if (lessonType == 2) {
            contentView = inflater.inflate(R.layout.fragment_teach_listen, container, false);
        } else {
            contentView = inflater.inflate(R.layout.fragment_teach, container, false);
        }
        bindView(contentView);
        return contentView;
    }

    private void bindView(View view) {
        mRemoteContainer = view.findViewById(R.id.dz_remote_video_view_container);
        mLocalContainer = view.findViewById(R.id.dz_local_video_view_container);
        iv_dianzan = view.findViewById(R.id.dz_iv_dianzan);
        ivRemote = view.findViewById(R.id.dz_iv_remote);
        ivLocal = view.findViewById(R.id.dz_iv_local);
        ivStar = view.findViewById(R.id.dz_iv_star);
        tvName = view.findViewById(R.id.dz_tv_name);
        tvStar = view.findViewById(R.id.dz_tv_star);
        ivNetwork = view.findViewById(R.id.dz_iv_network);
        squareProgressBar = view.findViewById(R.id.dz_squareProgressBar);
        ivStar2 = view.findViewById(R.id.dz_iv_star2);
        tvCountdown = view.findViewById(R.id.dz_tv_countdown);
        clRemoteBg = view.findViewById(R.id.dz_cl_remote_bg);
        ivBack = view.findViewById(R.id.dz_iv_back);
        ivNext = view.findViewById(R.id.dz_iv_next);
        activityVideoChatView = view.findViewById(R.id.dz_activity_video_chat_view);
        bannerTitle = view.findViewById(R.id.dz_banner_title);
        pageRecyclerView = view.findViewById(R.id.dz_viewpager);
        netErrorView = view.findViewById(R.id.dz_cl_net_error);
        ivBack.setOnClickListener(this);
        ivNext.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initdata must run first because setLocalVideo reads dataBean and uid. setTimeUi comes
        // last, when the views and begin time are available.
        initdata();
        initRtclisten();
        setLocalVideo();
        setTimeUi(); //显示计时界面
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the progress bar visibly restarts from 0 until the next
        // speak-time callback sets it.
        squareProgressBar.setColor("#FE3C4F");
        squareProgressBar.setProgress(0);
        squareProgressBar.setWidth(3);
        squareProgressBar.setRoundedCorners(true);
        // onStart can run several times, and registering an already registered subscriber is
        // guarded against here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    //初始化需要的数据
    private void initdata() {
        dataBean = (ClassInfo.DataBean) getArguments().getSerializable("ClassInfo");
        mvpPresenter.init(this);
        // Seeds the speak-time counter with the stored total, so counting continues from the
        // previous value when the fragment is rebuilt.
        OSSpeakTimeAlgorithmUtil.init(InClassInfo.timeTalk, InClassInfo.enableHumanDetection);
        // The profile id must be numeric; otherwise parseInt throws NumberFormatException here.
        uid = Integer.parseInt(UserProfileManger.getInstance().getId());
        classId = InClassInfo.classId;
        // teacherId is what the engine callbacks compare stream uids against to tell the teacher's
        // stream from others.
        teacherId = dataBean.getTeacher().getTid();
        LogUtil.w(TAG, "初始化data");
        // Assumes the student list has at least one entry; only the first nickname is shown.
        tvName.setText(dataBean.getStudent().get(0).getNickname());
        tvStar.setText(InClassInfo.talkStar + "");
        ivNetwork.setImageLevel(0);
        animationSet = new AnimatorSet();
        animationSet.init(getActivity(), ivStar, tvStar, ivStar2);
        if (dataBean != null) {
            LogUtil.w(TAG, getPageNum() + "课件的页数");
            // Restores the page kept in the activity, so a replacement fragment opens on the same
            // courseware page.
            pageRecyclerView.scrollToPosition(getPageNum());
            if (TextUtils.isEmpty(dataBean.getCourseware().get(getPageNum()).getTitle())) {
                bannerTitle.setText("");
            } else {
                // A non-empty title is padded with three spaces on each side; an empty or null
                // title clears the banner.
                bannerTitle.setText("   " + dataBean.getCourseware().get(getPageNum()).getTitle() + "   ");
            }
            pageRecyclerView.setonPagerSelectedListener(new ViewPagerRecyclerView.onPagerSelectedListener() {
                @Override
                public void onPagerSelected(int pageNum) {
                    // Pages the user swipes to are stored in the activity, which is what
                    // getPageNum later reads.
                    setPageNum(pageNum);
                }
            });
        }
    }

    //获取课件当前页
    public int getCurrentMaterialPage() {
        return pageRecyclerView.getCurrentPage();
    }

    public int getPageNum() {
        // With no activity attached, the first page (0) is reported.
        if (getActivity() == null) {
            return 0;
        }
        return ((TeachClassActivity) getActivity()).getPageNum();
    }

    public void setPageNum(int position) {
        if (getActivity() == null) {
            return;
        }
        ((TeachClassActivity) getActivity()).setPageNum(position);
    }

    /**
     * Checks run in order and the first matching case decides the UI: a failed join shows the
     * error and stops; a connected state clears the error and continues; a teacher in class hides
     * the placeholder; a teacher who was in earlier shows the empty image; otherwise a countdown
     * is chosen from the class status and server-aligned time. Any exception is only printed.
     */
    public void setTimeUi() {
        try {
            if (stateJoin == 2) {
                LogUtil.w(TAG, "加入房间失败");
                clRemoteBg.setVisibility(View.INVISIBLE);
                tvCountdown.setVisibility(View.INVISIBLE);
                showNetErrorView();
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                // Any network dialog is dismissed first so only one of the two dialogs is visible.
                if (joinClassFailDialog == null) {
                    joinClassFailDialog = new JoinClassFailDialog(getActivity());
                }
                if (!joinClassFailDialog.isShowing()) {
                    joinClassFailDialog.show();
                }
                return;
            }
            if (stateJoin == 1) {
                LogUtil.w(TAG, "网络连接成功");
                dismissNetErrorView();
                if (joinClassFailDialog != null && joinClassFailDialog.isShowing()) {
                    joinClassFailDialog.dismiss();
                }
            }
            if (InClassInfo.isTeacherInClass) {
                clRemoteBg.setVisibility(View.INVISIBLE);
                return;
            }
            if (InClassInfo.isTeacherFIrstInClass) {
                LogUtil.w(TAG, "老师在过课堂");
                ivRemote.setImageResource(R.drawable.empty_tleft);
            } else {
                // The device time plus the profile's time offset gives the server-aligned time.
                // Both values are treated as seconds, since differences are multiplied by 1000
                // before going to CountDownTimer.
                int checkTime = Integer.parseInt(DateUtil.getNowTime());  //当前设备时间
                int offset = (int) UserProfileManger.getInstance().getTimeOffset();
                checkTime += offset;
                if (InClassInfo.classStatus == unStart) {
                    LogUtil.w(TAG, "准确时间:" + checkTime + ",当前设备时间是:" + DateUtil.getNowTime());
                    tvCountdown.setVisibility(View.INVISIBLE);
                    ivRemote.setImageResource(R.drawable.lesson_unstart);
                    LogUtil.w(TAG, "课程未开始");
                    // Example: begin time 1000 and checkTime 940 give a 60 000 ms countdown. When
                    // it ends, countDownTimer starts the three-minute wait.
                    countDownTimer(1000 * (dataBean.getBeginTime() - checkTime), 1000);
                } else if (InClassInfo.classStatus == inClass && checkTime - dataBean.getBeginTime() < 180) {
                    LogUtil.w(TAG, "时间差值:" + (checkTime - dataBean.getBeginTime()));
                    countDownTimer2(1000 * (180 - (checkTime - dataBean.getBeginTime())), 1000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected ClassModePresenter createPresenter() {
        return new ClassModePresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.w(TAG, "onDestroyView");
        // The waiting countdowns touch this view; a new view starts them again in setTimeUi.
        stopTimer();
        // Unregistering here keeps events from reaching a fragment whose views are gone; onStart
        // registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //----------------------------------------------- 声网相关----------------------------------------------------
    private void setLocalVideo() {
        // Each call makes a fresh local renderer, even when switchMode carried the old one over.
        surfaceViewMe = RTCBaseVideoManger.getInstance().createRendererView(getActivity());
        ivLocal.setVisibility(View.GONE);
        // Places the local surface above the teacher's SurfaceView so the small preview is not
        // hidden behind it.
        surfaceViewMe.setZOrderMediaOverlay(true);
        ((AgoraVideoManager) RTCBaseVideoManger.getInstance()).setId(String.valueOf(InClassInfo.classId), String.valueOf(dataBean.getTeacher().getTid()), "0");
        ((AgoraVideoManager) RTCBaseVideoManger.getInstance()).startOneSecondHandler();
        // Local preview uses this student's uid. The manager's ids and one-second handler are set
        // up before it.
        RTCBaseVideoManger.getInstance().previewLocal(surfaceViewMe, uid);
        LogUtil.w("PriraDex", "[声网-视频]我准备加入频道");
        // Only one local surface is kept at index 0, replacing any left from an earlier layout.
        if (mLocalContainer.getChildAt(0) instanceof SurfaceView) {
            mLocalContainer.removeViewAt(0);
        }
        mLocalContainer.addView(surfaceViewMe, 0);
        // A teacher surface carried over by switchMode means the teacher is already streaming, so
        // the remote view is attached again right away.
        if (surfaceViewTeacher != null) {
            setRemoteVideo(teacherId);
        }
        // Passing false keeps the local audio stream published.
        closeMuteLocalAudio(false);
    }

    /*通知老师方开启了画板和音频支持*/
    private void sendTeacherInMsg() {
        LogUtil.w(TAG, "[声网-视频]发送画板和音视频支持消息 " + uid);
        // Sent once now and once more after 3000 ms on a one-shot Timer thread that cancels itself
        // after running.
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().functionMsg());
        Timer timer = new Timer();// 实例化Timer类
        timer.schedule(new TimerTask() {
            public void run() {
                LogUtil.w(TAG, "[声网-视频]发送画板和音视频支持消息 " + uid + MsgFactory.getInstance().functionMsg());
                MsgManager.getInstance().sendMsg(MsgFactory.getInstance().functionMsg());
                timer.cancel();
            }
        }, 3000);
    }

    //声网回调监听
    private void initRtclisten() {
        RTCBaseVideoManger.getInstance().setEngineListener(new RTCBaseVideoManger.EngineListener() {
            @Override
            public void onUserStreamJoin(final int uid, int elapse) {
                // The static flags are set on the callback's own thread, before the UI post, so
                // code reading InClassInfo sees them at once.
                if (uid == teacherId) {
                    InClassInfo.isTeacherInClass = true;
                    InClassInfo.isTeacherFIrstInClass = true;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.w(TAG, "[声网-视频]已完成远端视频的首帧解码回调" + uid + "..." + teacherId);
                        if (uid == teacherId) {
                            LogUtil.w(TAG, "[声网-视频]老师加入房间 " + uid);
                            sendTeacherInMsg();
                            setRemoteVideo(uid);
                        }
                        // Posted for every stream that joins, not only the teacher's.
                        EventBus.getDefault().post(new EventAwardsJoin(uid));
                    }
                });

            }

            @Override
            public void onJoinedChannelSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter is told to enter the class only after the RTC channel join
                        // succeeds.
                        mvpPresenter.enterClass();
                        LogUtil.w(TAG, "[声网-视频]TeachingActivity Method run 我加入房间成功");
                    }
                });
            }

            @Override
            public void onUserMuteVideo(final int uid, final boolean muted) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.w(TAG, "[声网-视频]远端用户暂停/重新发送视频流回调");
                        muteVideo(uid + "", muted);
                    }
                });
            }


            @Override
            public void onUserLeaved(int uid, int reason) {
                LogUtil.w(TAG, "[声网-视频]远端用户离开" + uid);
                if (uid == teacherId) {
                    // isTeacherFIrstInClass stays true, so a later setTimeUi shows the empty-seat
                    // image instead of restarting the waiting countdown.
                    InClassInfo.isTeacherInClass = false;
                    LogUtil.w(TAG, "[声网-视频]老师 离开了房间 " + uid);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            surfaceViewTeacher = null;
                            if (mRemoteContainer == null) {
                                return;
                            }
                            // Iterates from the end so removing a child does not shift the indices
                            // still to be checked.
                            for (int i = mRemoteContainer.getChildCount() - 1; i >= 0; i--) {
                                if (mRemoteContainer.getChildAt(i) instanceof SurfaceView) {
                                    mRemoteContainer.removeViewAt(i);
                                }
                            }
                            clRemoteBg.setVisibility(View.VISIBLE);
                            tvCountdown.setVisibility(View.GONE);
                            ivRemote.setImageResource(R.drawable.empty_tleft);
                        }
                    });
                }

            }

            @Override
            public void onUserJoinRoom(final int uid, int elapse) {
                LogUtil.w(TAG, "[声网-视频]远端用户加入" + uid);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onSpearkTime(int time) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Speak-time totals are handled on the UI thread because they update stars
                        // and the progress bar.
                        totalSpeakTimeChanged(time);
                    }
                });
            }

            @Override
            public void onConnectionStateChanged(int state) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before setTimeUi so its checks see the new connection state.
                        stateJoin = state;
                        LogUtil.w(TAG, "onConnectionStateChanged" + state);
                        setTimeUi(); //显示计时界面
                    }
                });
            }

            @Override
            public void onNetworkQuality(final int uid, final int rxQuality, final int lastmileDelayPub) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNetworkUI(uid, rxQuality, lastmileDelayPub);
                    }
                });
            }

            @Override
            public void onChangeStrem() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forces mode 3 before switchMode so the replacement fragment inflates
                        // that layout; EventClassType(1) is posted for other listeners first.
                        lessonType = 3;
                        ToastUtil.showToast(getActivity(), "当前网络不佳, 为保证流畅上课, 已为您切换教材模式");
                        LogUtil.w(TAG, "当前网络不佳, 为保证流畅上课, 已为您切换教材模式");
                        EventBus.getDefault().post(new EventClassType(1));
                        switchMode();
                    }
                });
            }
        });

    }

    /*统计开口时长回调*/
    private void totalSpeakTimeChanged(int totalTime) {
        int talkTimePerStar = UserProfileManger.getInstance().getTalkTimeConfig(); //每个星星所需的时间
        int currentStar = totalTime / talkTimePerStar;
        if (currentStar > InClassInfo.talkStar) {
            setStarAnim();
            LogUtil.w(TAG, "星星数量增加" + currentStar);
            tvStar.setText(currentStar + "");
            addStar(String.valueOf(classId), String.valueOf(totalTime));
        }
        // With a step of 3000, the teacher gets the total at most once per 3000 units of speaking.
        if (canSendMessage(3000, totalTime)) {
            MsgManager.getInstance().sendMsg(MsgFactory.getInstance().speakTimeMsg(totalTime));
            LogUtil.w(TAG, "[声网-视频]发送开口时长给老师端:" + totalTime);
        }

        setLocalProgress(totalTime);
        // The statics are written last so the comparison above uses the previous star count.
        InClassInfo.timeTalk = totalTime;
        InClassInfo.talkStar = currentStar;
    }

    private void setNetworkUI(int uid, int rxQuality, int lastmileDelayPub) {
        boolean isMe = false;
        String uidString = String.valueOf(uid);
        // uid 0 or this student's id both count as this device.
        if (uid == 0 || uidString.equals(InClassInfo.studentId + "")) {
            isMe = true;
        }
        // A quality of 0 is ignored and leaves the icon unchanged.
        if (rxQuality == 0) {
            return;
        }
        LogUtil.w("agoraNetworkLevel", "\trxQuality:\t" + rxQuality + "\tuid:\t" + "---" + uid + "\tlastmileDelayPub:\t" + lastmileDelayPub);
        int agoraNetworkLevel = getAgoraNetworkLevel(rxQuality, lastmileDelayPub);
        if (isMe) {
            // The icon is updated only when the level changes. Reports for other uids are computed
            // but not shown.
            if (lastAgoraNetworkLevelMe == -1 || lastAgoraNetworkLevelMe != agoraNetworkLevel) {
                lastAgoraNetworkLevelMe = agoraNetworkLevel;
                ivNetwork.setImageLevel(agoraNetworkLevel);
            }
        }
    }

    /**
     * Example with step 3000: last 0 and total 3200 send and set the point to 3000; 5900 does not
     * send; 6100 sends and sets 6000. A jump to 10000 sets 9000, so missed steps are not sent
     * twice.
     */
    private boolean canSendMessage(int progressStep, int totalTime) {
        if (totalTime >= lastSpeakTimeSendPoint + progressStep) {
            lastSpeakTimeSendPoint = totalTime - totalTime % progressStep;
            return true;
        }
        return false;
    }

    //添加星星动画
    public void setStarAnim() {
        ivStar.setVisibility(View.VISIBLE);
        ivStar2.setVisibility(View.VISIBLE);
        // Resets the star to full size and opacity in 60 ms before the path animation moves it.
        ivStar.animate()
                .rotation(0)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(60)
                .start();
        // The Handler binds to the calling thread's looper; callers reach this from the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms later so the reset above finishes before the star moves toward the
                // count text.
                animationSet.startAnimatorPath(ivStar, "fab", tvStar);
            }
        }, 200);
    }

    //添加星星记录接口
    public void addStar(String requestClassId, String time) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("classId", requestClassId);
        requestMap.put("duration", time);
        // classId and duration are sent as a request body; addStar passes the class id and the raw
        // total time.
        RequestBody body = setRequestBody(requestMap);
        addSubscription(ApiClient.retrofit().create(ApiStores.class).addStar(UserProfileManger.getInstance().getToken(), body),
                new ApiCallback<BasePOJO>() {
                    @Override
                    public void onSuccess(BasePOJO model) {
                        if (model.isSuccess()) {
                            LogUtil.w(TAG, "接口加星回调成功");
                        } else {
                            // A response marked unsuccessful shows its error message, and a
                            // transport failure shows the failure text.
                            toast(model.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    //本地教室进度条
    private void setLocalProgress(int duration) {
        // percent is the share of one star's time; the modulo keeps only the part toward the next
        // star, and coefficient * config is the last completed star boundary.
        double timeDouble = duration;
        double configDouble = UserProfileManger.getInstance().getTalkTimeConfig();
        double percent = timeDouble / configDouble * 100; //进度条所需要的百分比
        int coefficient = duration / UserProfileManger.getInstance().getTalkTimeConfig();
        int time = UserProfileManger.getInstance().getTalkTimeConfig() * coefficient;
        if (squareProgressBar == null) {
            return;
        }
        // Example with a config of 60000 and duration 120500: the boundary is 120000 and 500 ≤
        // 1000, so the bar is set to 100, then 0, then 200.83 % 100 = 0.83. This shows a full bar
        // before it restarts.
        if (duration - time <= 1000) {
            squareProgressBar.setProgress(100);
            squareProgressBar.setProgress(0);
            squareProgressBar.setProgress(percent % 100);
        } else {
            squareProgressBar.setProgress(percent % 100);
        }
    }

    private void setRemoteVideo(int teacherId) {
        try {
            // Page arrows and the placeholder are hidden while the teacher's video is shown; any
            // failure there still lets the video attach.
            ivBack.setVisibility(View.INVISIBLE);
            ivNext.setVisibility(View.INVISIBLE);
            clRemoteBg.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stopping the waiting countdowns keeps them from redrawing the placeholder over the
        // teacher's video.
        stopTimer();
        LogUtil.w(TAG, "[声网-视频]setRemoteVideo" + teacherId);
        addRemoteView();
    }

    private void closeMuteLocalAudio(boolean muted) {
        LogUtil.w(TAG, "closeMuteLocalAudio");
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(muted);
    }

    private void muteVideo(String uid, boolean muted) {
        if (String.valueOf(teacherId) != null && !String.valueOf(teacherId).equals(uid)) {
            return;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.w(TAG, "onDestroy");
    }

    /**
     * Resets the mode and erases this student's strokes before the classId check, so those two
     * steps happen even with no class; the rest tears down timers, surfaces, messaging, the
     * channel and EventBus.
     */
    public void release() {
        LogUtil.w(TAG, "学生点了返回按钮，准备退出课堂了");
        lessonType = 1;
        clearDraw();
        if (InClassInfo.classId == 0) {
            return;
        }
        stopTimer();
        surfaceViewMe = null;
        surfaceViewTeacher = null;
        MsgManager.getInstance().reset();
        AgoraVideoManager.getInstance().leaveChannel(String.valueOf(InClassInfo.classId));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void clearDraw() {
        // Erasure is scoped to the page currently stored in the activity.
        MsgErasureME msgErasureME = new MsgErasureME();
        msgErasureME.data.pageNum = getPageNum();
        RxBus.getInstance().send(Events.TYPE_MESSAGE, Events.CODE_WHITEBOARD_ERASURE_ME, msgErasureME);
    }

    /**
     * The fields keep the cancelled timers, and cancelling one again has no effect.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimer2 != null) {
            mTimer2.cancel();
        }
    }

    /**
     * Tears everything down like release, then swaps in a fresh fragment and rejoins the same
     * channel with the profile uid. leaveChannel runs before joinChannel.
     */
    public void reload() {
        lessonType = 1;
        LogUtil.w(TAG, "学生点了刷新按钮，准备重进课堂了");
        clearDraw();
        stopTimer();
        if (InClassInfo.classId == 0) {
            return;
        }
        // Only a SurfaceView at index 0 is removed, so the other layout children stay.
        if (mLocalContainer.getChildAt(0) instanceof SurfaceView) {
            mLocalContainer.removeViewAt(0);
        }
        if (mRemoteContainer.getChildAt(0) instanceof SurfaceView) {
            mRemoteContainer.removeViewAt(0);
        }
        surfaceViewMe = null;
        surfaceViewTeacher = null;
        AgoraVideoManager.getInstance().leaveChannel(String.valueOf(InClassInfo.classId));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (activity == null) {
            LogUtil.e(TAG, "activity为空");
            return;
        }
        if (getActivity() == null) {
            LogUtil.e(TAG, "getActivity未空");
            return;
        }
        ((TeachClassActivity) getActivity()).setMode(new TeachClassFragment());
        RTCBaseVideoManger.getInstance().joinChannel(String.valueOf(InClassInfo.classId), Integer.parseInt(UserProfileManger.getInstance().getId()));
    }

    public void setTeachFinishUi() {
        // Shows the finished-class image over the area where the teacher's video was, after
        // removing any teacher surface.
        clRemoteBg.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.INVISIBLE);
        removeRemoteView();
        ivRemote.setImageResource(R.drawable.finish_class_tch);
    }


    /**
     * Rebuilds the screen for the current lessonType: timers stop, surfaces are detached from this
     * layout, and the new fragment inherits stateJoin, the surfaces and the fail dialog.
     */
    public void switchMode() {
        stopTimer();
        // With no views bound, the fragment is left as is.
        if (mLocalContainer == null || mRemoteContainer == null) {
            return;
        }
        if (mLocalContainer.getChildAt(0) instanceof SurfaceView) {
            mLocalContainer.removeViewAt(0);
        }
        if (mRemoteContainer.getChildAt(0) instanceof SurfaceView) {
            mRemoteContainer.removeViewAt(0);
        }
        // Uses the base class's activity field; the cast assumes it is TeachClassActivity.
        TeachClassActivity classActivtiy = (TeachClassActivity) activity;
        TeachClassFragment fragment = new TeachClassFragment();
        fragment.stateJoin = this.stateJoin;
        if (surfaceViewMe != null) {
            fragment.surfaceViewMe = surfaceViewMe;
        }
        if (surfaceViewTeacher != null) {
            fragment.surfaceViewTeacher = surfaceViewTeacher;
        }
        if (joinClassFailDialog != null) {
            fragment.joinClassFailDialog = joinClassFailDialog;
        }
        classActivtiy.setMode(fragment);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTurnPage eventTurnPage) {
        LogUtil.w(TAG, "[上课界面]翻页的消息收到了" + eventTurnPage.pageNum);
        // The page is stored first because setImageView reads the title through getPageNum.
        setPageNum(eventTurnPage.pageNum);
        setImageView(getPageNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNorml eventNorml) {
        LogUtil.w(TAG, "[上课界面]陪练模式");
        // Only mode 2 switches back to 1; mode 3 ignores this event.
        if (lessonType == 2) {
            lessonType = 1;
            switchMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventListen eventListen) {
        LogUtil.w(TAG, "[上课界面]听讲模式");
        // Only mode 1 switches to listening; mode 3 ignores this event.
        if (lessonType == 1) {
            lessonType = 2;
            switchMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNetChanged event) {
        LogUtil.w(TAG, "[上课界面]监听网络变化" + event.isNetworkConnected);
        // When the network drops, the fail dialog gives way to the network dialog and the error
        // view is shown.
        if (!event.isNetworkConnected) {
            if (joinClassFailDialog != null && joinClassFailDialog.isShowing()) {
                joinClassFailDialog.dismiss();
            }
            if (networkDialog == null) {
                networkDialog = new NetworkDialog(getActivity());
            }
            if (!networkDialog.isShowing()) {
                networkDialog.show();
            }
            showNetErrorView();
        } else {
            // On reconnect, nothing happens if the network dialog was never created, so the error
            // view is left as it was.
            if (networkDialog == null) {
                return;
            }
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            dismissNetErrorView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventStar eventStar) {
        LogUtil.w(TAG, "[上课界面]老师点赞sender:" + eventStar.msgStar.sender + ",uid:" + eventStar.msgStar.data.uid);
        // The image is shown only for the animation's length; its end listener hides it and clears
        // the animation.
        iv_dianzan.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_awards_sunshine);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.w(TAG, "动画开始");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.w(TAG, "动画结束");
                iv_dianzan.clearAnimation();
                iv_dianzan.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iv_dianzan.startAnimation(animation);
    }


    /**
     * Runs until the begin time with empty ticks; cancelling the previous instance keeps only one
     * such timer alive.
     */
    private void countDownTimer(long countDownTime, long intervalTime) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(countDownTime, intervalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "倒计时结束");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The three-minute wait starts only if the teacher has never been in the
                        // class.
                        if (!InClassInfo.isTeacherFIrstInClass) {
                            countDownTimer2(60 * 3 * 1000, 1000);
                        }
                    }
                });


            }
        }.start();
    }

    /**
     * Shows the waiting image and a visible mm:ss countdown, hides the page arrows, and replaces
     * any earlier wait timer.
     */
    private void countDownTimer2(long countDownTime, long intervalTime) {
        if (mTimer2 != null) {
            mTimer2.cancel();
        }
        try {
            ivBack.setVisibility(View.INVISIBLE);
            ivNext.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ivRemote.setImageResource(R.drawable.unlesson_notch);
        tvCountdown.setVisibility(View.VISIBLE);
        mTimer2 = new CountDownTimer(countDownTime, intervalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the teacher has been in, ticks stop updating the text, though the timer
                // keeps running until cancelled.
                if (!InClassInfo.isTeacherFIrstInClass) {
                    // Example: 125 000 ms left gives 125 s, shown as "0" + 2 + ":" + "05", that is
                    // 02:05; the fixed leading zero fits this timer's 180 s span.
                    long seconds = millisUntilFinished / 1000;
                    String secondText;
                    if (seconds % 60 >= 0 && seconds % 60 < 10) {
                        secondText = "0" + String.valueOf(seconds % 60);
                    } else {
                        secondText = String.valueOf(seconds % 60);
                    }
                    tvCountdown.setText("倒计时  0" + seconds / 60 + ":" + secondText);
                }
            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "倒计时结束");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvCountdown.setText("倒计时  00:00");
                        // When the wait runs out, the text shows 00:00 and the presenter is asked
                        // for the current class status.
                        mvpPresenter.getClassStatus();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dz_iv_back) {
            // The arrow icons update for the target page before the first-page check.
            setIcon(getPageNum() - 1);
            // At page 0 only a toast is shown and the page does not change.
            if (getPageNum() == 0) {
                Toast.makeText(context, "已经是第一页", Toast.LENGTH_SHORT).show();
                return;
            }
            // Back stores the new page before scrolling, so the title read in setImageView
            // matches.
            int position = getPageNum() - 1;
            setPageNum(position);
            setImageView(position);
        } else if (id == R.id.dz_iv_next) {
            setIcon(getPageNum() + 1);
            // At the last index only a toast is shown.
            if (getPageNum() == dataBean.getCourseware().size() - 1) {
                Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
                return;
            }
            setImageView(getPageNum() + 1);
        }
    }

    public void setIcon(int position) {
        // Example with 5 pages: position 0 or below greys out back, and position 4 or above greys
        // out next; both may be active in between.
        if (position <= 0) {
            ivBack.setBackgroundResource(R.drawable.icon_back_unactive);
        } else {
            ivBack.setBackgroundResource(R.drawable.icon_back_active);
        }
        if (position >= dataBean.getCourseware().size() - 1) {
            ivNext.setBackgroundResource(R.drawable.icon_next_unactive);
        } else {
            ivNext.setBackgroundResource(R.drawable.icon_next_active);
        }
    }


    public void setImageView(int position) {
        LogUtil.w(TAG, "当前position:" + position);
        // The scroll target is the argument, while the title comes from the page stored in the
        // activity.
        pageRecyclerView.scrollToPosition(position);
        if (TextUtils.isEmpty(dataBean.getCourseware().get(getPageNum()).getTitle())) {
            bannerTitle.setText("");
        } else {
            bannerTitle.setText("   " + dataBean.getCourseware().get(getPageNum()).getTitle() + "   ");
        }
    }

    public void removeRemoteView() {
        surfaceViewTeacher = null;
        if (mRemoteContainer == null) {
            return;
        }
        // Removes every SurfaceView child, scanning from the end, and keeps other children.
        for (int i = mRemoteContainer.getChildCount() - 1; i >= 0; i--) {
            if (mRemoteContainer.getChildAt(i) instanceof SurfaceView) {
                mRemoteContainer.removeViewAt(i);
            }
        }
    }

    public void addRemoteView() {
        // An old teacher surface at index 0 is removed only when the container holds more than one
        // child.
        if (mRemoteContainer.getChildCount() > 1) {
            if (mRemoteContainer.getChildAt(0) instanceof SurfaceView) {
                mRemoteContainer.removeViewAt(0);
            }
        }
        // The stream type is set before the renderer is bound to the teacher's uid.
        RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(teacherId, 0);
        surfaceViewTeacher = RTCBaseVideoManger.getInstance().createRendererView(activity);
        RTCBaseVideoManger.getInstance().previewRemote(surfaceViewTeacher, teacherId);
        mRemoteContainer.addView(surfaceViewTeacher, 0);
        // The new surface goes to index 0 and is tagged with the teacher id.
        surfaceViewTeacher.setTag(teacherId);
    }


    @Override
    public void showCancelDialog() {
        new CancelLessonDialog(getActivity()).show();
    }

    @Override
    public void showNetError() {
        ToastUtil.showToast(context, "网络异常请刷新界面");
    }

    @Override
    public void showTeacherHasIn() {
        // Marking the teacher as having been in makes setTimeUi show the empty-seat image instead
        // of a countdown; the countdown text is then hidden.
        InClassInfo.isTeacherFIrstInClass = true;
        setTimeUi();
        tvCountdown.setVisibility(View.INVISIBLE);
    }


    /**
     * The error view and the placeholder background are shown alternately; the placeholder stays
     * hidden while the teacher's video shows.
     */
    public void showNetErrorView() {
        netErrorView.setVisibility(View.VISIBLE);
        clRemoteBg.setVisibility(View.INVISIBLE);
    }

    public void dismissNetErrorView() {
        netErrorView.setVisibility(View.INVISIBLE);
        // The placeholder comes back only when no teacher surface is attached.
        clRemoteBg.setVisibility(surfaceViewTeacher != null ? View.GONE : View.VISIBLE);
    }


    /**
     * Maps engine quality and publish delay to the icon level 0 to 3. Quality 1 or 2 always gives
     * 0; otherwise quality 3 or 4, or a delay from 400 up to but not including 450, gives 1;
     * quality 5 or a delay of 450 or more gives 2. Example: quality 6 with delay 420 gives 1, and
     * with delay 300 it gives 3.
     */
    private int getAgoraNetworkLevel(int rxQuality, int lastmileDelayPub) {
        if (rxQuality >= 1 && rxQuality <= 2) { //好网络
            return 0;
        } else if (rxQuality == 3 || rxQuality == 4 || lastmileDelayPub >= 400 && lastmileDelayPub < 450) {  //差网络
            return 1;
        } else if (rxQuality == 5 || lastmileDelayPub >= 450) {   //不好网络
            return 2;
        }
        return 3; //其他情况
    }

}
