/*
 * Runs the student's live lesson screen. It picks one of three layouts by class mode, shows
 * courseware slides, puts the local camera renderer and the teacher's remote renderer into their
 * containers, and reacts to video-engine callbacks and EventBus events. Engine callbacks are
 * posted to the UI thread, where they update shared InClassInfo flags and the views. The speaking
 * time reported by the engine drives the star count, a server call, a periodic message to the
 * teacher and a progress ring. Two countdown timers cover the wait before the lesson starts and a
 * three-minute wait for the teacher. Mode switches and reloads replace this fragment with a new
 * instance through TeachClassActivity, which re-runs the whole setup.
 */
package com.priradex.pelian.priradex_land.ui.frgament;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.priradex.pelian.priradex_land.R;
import com.priradex.pelian.priradex_land.UserProfileManger;
import com.priradex.pelian.priradex_land.base.BaseFragment;
import com.priradex.pelian.priradex_land.base.BaseMvpPresenter;
import com.priradex.pelian.priradex_land.bean.BasePOJO;
import com.priradex.pelian.priradex_land.bean.ClassInfo;
import com.priradex.pelian.priradex_land.bean.FinishStar;
import com.priradex.pelian.priradex_land.bean.InClassInfo;
import com.priradex.pelian.priradex_land.http.ApiCallback;
import com.priradex.pelian.priradex_land.http.ApiClient;
import com.priradex.pelian.priradex_land.http.ApiStores;
import com.priradex.pelian.priradex_land.msgManager.DealMsgManager;
import com.priradex.pelian.priradex_land.msgManager.MsgManager;
import com.priradex.pelian.priradex_land.msgManager.event.EventAwardsJoin;
import com.priradex.pelian.priradex_land.msgManager.event.EventClassType;
import com.priradex.pelian.priradex_land.msgManager.event.EventListen;
import com.priradex.pelian.priradex_land.msgManager.event.EventNetChanged;
import com.priradex.pelian.priradex_land.msgManager.event.EventNorml;
import com.priradex.pelian.priradex_land.msgManager.event.EventStar;
import com.priradex.pelian.priradex_land.msgManager.event.EventTurnPage;
import com.priradex.pelian.priradex_land.msgManager.message.MsgFactory;
import com.priradex.pelian.priradex_land.ui.AnimatorPath.AnimatorSet;
import com.priradex.pelian.priradex_land.ui.Rtc.AgoraVideoManager;
import com.priradex.pelian.priradex_land.ui.Rtc.JoinChannelFailListener;
import com.priradex.pelian.priradex_land.ui.Rtc.RTCBaseVideoManger;
import com.priradex.pelian.priradex_land.ui.activity.TeachClassActivity;
import com.priradex.pelian.priradex_land.ui.dialog.CancelLessonDialog;
import com.priradex.pelian.priradex_land.ui.dialog.FinishStarDialog;
import com.priradex.pelian.priradex_land.ui.dialog.JoinClassFailDialog;
import com.priradex.pelian.priradex_land.ui.dialog.NetworkDialog;
import com.priradex.pelian.priradex_land.ui.view.SquareProgressBar;
import com.priradex.pelian.priradex_land.util.DateUtil;
import com.priradex.pelian.priradex_land.util.ToastUtil;
import com.priradex.pelian.priradex_land.util.log.LogUtil;
import com.priradex.pelian.priradex_land.util.log.OSSpeakTimeAlgorithmUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上课界面 fragment
 */
public class TeachClassFragment extends BaseFragment implements JoinChannelFailListener {
    private static final String TAG = "TeachClassFragment";
    /**
     * Local camera renderer; setLocalVideo creates it and mounts it at index 0 of mLocalContainer.
     */
    private SurfaceView surfaceViewMe;
    /**
     * Teacher renderer; when switchMode hands a non-null one to the next instance, that instance's
     * setLocalVideo attaches the teacher stream again.
     */
    private SurfaceView surfaceViewTeacher;
    /**
     * Local user id parsed from the profile in initdata and used as the local stream id in
     * previewLocal.
     */
    int uid;
    int classId;
    /**
     * Compared with stream uids from the engine callbacks to tell the teacher's stream from other
     * users.
     */
    int teacherId;
    private ClassInfo.DataBean dataBean;
    private int lastAgoraNetworkLevelMe = -1;
    ImageView ivStar;
    public boolean islisten;
    private AnimatorSet animationSet;
    @BindView(R.id.iv_dianzan)
    ImageView iv_dianzan;
    /**
     * Connection state from onConnectionStateChanged: 2 shows the join-fail dialog and 1 dismisses
     * it, both in setTimeUi; switchMode copies it to the next instance.
     */
    public int stateJoin;
    /**
     * mTimer waits until the lesson's begin time and mTimer2 is the three-minute wait for the
     * teacher; stopTimer cancels both.
     */
    private CountDownTimer mTimer, mTimer2;
    private NetworkDialog networkDialog;
    private JoinClassFailDialog joinClassFailDialog;
    private View contentView;
    //正课模式，听课模式，浏览模式。标志参数
    public static final int unStart = 1;
    public static final int inClass = 2;
    public static final int finishClass = 3;
    /**
     * Static, so it holds the layout chosen by the most recently created view: 3 fluency, 2
     * listen, 1 normal. The event handlers compare it with unStart (1) and inClass (2) to avoid
     * switching into the layout already shown.
     */
    public static int lesoonType;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        islisten = DealMsgManager.lesoonType == 2; //服务端，2--听课模式
        // Fluency mode is checked first, so it wins over listen mode when both flags are set.
        if (InClassInfo.isStufluency) {
            contentView = inflater.inflate(R.layout.fragment_teach_liuchang, container, false);
            lesoonType = 3;
        } else if (islisten) {
            contentView = inflater.inflate(R.layout.fragment_teach_listen, container, false);
            lesoonType = 2;
        } else {
            contentView = inflater.inflate(R.layout.fragment_teach, container, false);
            lesoonType = 1;
        }
        ivStar = contentView.findViewById(R.id.iv_star);
        // Binds every @BindView field and the @OnClick handler against the inflated layout;
        // initdata depends on these bindings.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    /**
     * Index of the courseware page shown; 0 on first entry, or the value copied in by switchMode,
     * then changed by the page buttons and EventTurnPage.
     */
    int pageNum;

    /**
     * Order matters: initdata sets dataBean and teacherId, which setLocalVideo and setTimeUi read,
     * and the engine listener is set before the local preview starts.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initdata();
        initRtclisten();
        setLocalVideo();
        setTimeUi();
    }

    /**
     * Resets the progress ring each time the fragment starts. The registration check matters
     * because EventBus throws when an already registered subscriber is registered again.
     */
    public void onStart() {
        super.onStart();
        squareProgressBar.setColor("#FE3C4F");
        squareProgressBar.setProgress(0); //进度
        squareProgressBar.setWidth(3);//进度条宽度
        squareProgressBar.setRoundedCorners(true);// 设置进度是否为圆角
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @BindView(R.id.banner_title)
    TextView bannerTitle;

    /**
     * Needs the lesson under the "ClassInfo" argument key, a teacher, at least one student and at
     * least one courseware page; otherwise the reads below throw.
     */
    private void initdata() {
        Bundle args = getArguments();
        dataBean = (ClassInfo.DataBean) args.getSerializable("ClassInfo");
        OSSpeakTimeAlgorithmUtil.init(InClassInfo.timeTalk, InClassInfo.enableHumanDetection);

        uid = Integer.parseInt(UserProfileManger.getInstance().getId());
        classId = InClassInfo.classId;
        teacherId = dataBean.getTeacher().getTid();
        LogUtil.w(TAG, "初始化data");
        tvName.setText(dataBean.getStudent().get(0).getNickname());
        LogUtil.w(TAG, "islisten" + islisten);
        // 各种模块初始化 一个一个
        tvStar.setText(InClassInfo.talkStar + "");
        animationSet = new AnimatorSet(); //初始化动画信息类
        // Needs ivStar2 and tvStar already bound, which is why ButterKnife.bind runs in
        // onCreateView.
        animationSet.init(getActivity(), ivStar, tvStar, ivStar2); //初始化
        if (dataBean != null) {//第0页+
            LogUtil.w(TAG, pageNum + "课件的页数");
            // Loads the page at pageNum, which is 0 on first entry or the page copied in by
            // switchMode.
            Glide.with(context).load(dataBean.getCourseware().get(pageNum).getContent()).into(banner);
            if (TextUtils.isEmpty(dataBean.getCourseware().get(pageNum).getTitle())) {
                bannerTitle.setText("");
            } else {
                // The title is padded with three spaces on each side; an empty or null title
                // clears the banner text instead.
                bannerTitle.setText("   " + dataBean.getCourseware().get(pageNum).getTitle() + "   ");
            }
        }
    }

    /**
     * Rebuilds the remote-area state from the connection state and the shared InClassInfo flags.
     * It is called when the view is created and on every connection change. Any exception is
     * printed and swallowed, so a missing view or an unparsable time leaves the area partly
     * updated.
     */
    public void setTimeUi() {
        try {
            // State 2 dismisses the network dialog first so that the two dialogs are not shown
            // together, then skips the teacher checks below.
            if (stateJoin == 2) {//网络断开了
                LogUtil.w(TAG, "加入房间失败");
                clRemoteBg.setVisibility(View.VISIBLE);
                tvCountdown.setVisibility(View.INVISIBLE);
                ivRemote.setImageResource(R.drawable.class_connt_fail);
                if (networkDialog != null && networkDialog.isShowing()) networkDialog.dismiss();
                if (joinClassFailDialog == null)
                    joinClassFailDialog = new JoinClassFailDialog(getActivity());
                if (!joinClassFailDialog.isShowing()) joinClassFailDialog.show();
                return;
            } else if (stateJoin == 1) {//重连成功
                LogUtil.w(TAG, "网络连接成功");
                // State 1 only dismisses an earlier fail dialog; if none was ever created, the
                // method returns here without refreshing the teacher area.
                if (joinClassFailDialog == null) return;
                if (joinClassFailDialog.isShowing()) joinClassFailDialog.dismiss();
            }
            //中断页面恢复
            if (InClassInfo.isTeacherInClass) {//老师在课堂，放一个老师
                clRemoteBg.setVisibility(View.INVISIBLE);
            } else {//老师不在课堂
                // This flag stays true once the teacher has joined, so a teacher who has left gets
                // the teacher-left picture rather than a new countdown.
                if (InClassInfo.isTeacherFIrstInClass) {//老师来过课堂，已经离开
                    LogUtil.w(TAG, "老师在过课堂");
                    ivRemote.setImageResource(R.drawable.empty_tleft);
                } else {
                    // Device time plus the profile's time offset gives the time compared with
                    // getBeginTime. Both are in seconds here, since the timers multiply
                    // differences by 1000.
                    int nowTime = Integer.parseInt(DateUtil.getNowTime()) + (int) UserProfileManger.getInstance().getTimeOffset();
                    if (InClassInfo.classStatus == unStart) {
                        LogUtil.w(TAG, "准确时间:" + nowTime + ",当前设备时间是:" + DateUtil.getNowTime());
                        tvCountdown.setVisibility(View.INVISIBLE);
                        ivRemote.setImageResource(R.drawable.lesson_unstart);
                        LogUtil.w(TAG, "课程未开始");
                        InClassInfo.classStatus = unStart;
                        // Before class, waits until the begin time, then countDownTimer hands
                        // over to the three-minute wait.
                        countDownTimer((dataBean.getBeginTime() - nowTime) * 1000, 1_000);
                    } else if (InClassInfo.classStatus == inClass) {
                        // Example: begin 1000 and now 1060 give 60 seconds elapsed, so the teacher
                        // wait runs for the remaining 120 seconds. At 180 seconds or more, no
                        // countdown starts.
                        if (nowTime - dataBean.getBeginTime() < 180) {//开课不足3分钟
                            LogUtil.w(TAG, "时间差值:" + (nowTime - dataBean.getBeginTime()));
                            countDownTimer2((180 - (nowTime - dataBean.getBeginTime())) * 1000, 1000);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.w(TAG, "onDestroyView");
        // The waiting countdowns touch this view.
        stopTimer();
        // Pairs with the registration in onStart, so a replaced view no longer receives page, mode
        // or network events.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void setLocalVideo() {
        // Creates the local renderer, sets the ids on the manager, starts the local preview and
        // mounts it, replacing any earlier SurfaceView so that only one sits at index 0.
        surfaceViewMe = RTCBaseVideoManger.getInstance().createRendererView(getActivity());
        ivLocal.setVisibility(View.GONE);
        surfaceViewMe.setZOrderMediaOverlay(true); //设置 SkipFrameRenderer 是否放在媒体覆盖层的顶部。
        // Registers this fragment for joinChannelFail callbacks, which only log.
        RTCBaseVideoManger.getInstance().setJoinChannelFailListener(this);
        String channelId = String.valueOf(InClassInfo.classId);
        String userId = String.valueOf(dataBean.getTeacher().getTid());
        String courseWareType = "0";
        ((AgoraVideoManager) RTCBaseVideoManger.getInstance()).setId(channelId, userId, courseWareType);
        ((AgoraVideoManager) RTCBaseVideoManger.getInstance()).startOneSecondHandler();
        RTCBaseVideoManger.getInstance().previewLocal(surfaceViewMe, uid);
        LogUtil.w("PriraDex", "[声网-视频]我准备加入频道");
        //进入房间后，把本地view加到该房间里
        if (mLocalContainer.getChildAt(0) instanceof SurfaceView) {
            mLocalContainer.removeViewAt(0);
        }
        mLocalContainer.addView(surfaceViewMe, 0);

        // Set only when switchMode handed over the previous teacher view, so the teacher stream is
        // attached again without waiting for a new join callback.
        if (surfaceViewTeacher != null) {
            setRemoteVideo(teacherId);
        }

        // Passing false leaves the local audio stream unmuted when the class is entered.
        closeMuteLocalAudio(false);
    }

    private void initRtclisten() {
        // Each callback that touches views posts its work with activity.runOnUiThread; the
        // InClassInfo flags are written directly on the callback thread before posting.
        RTCBaseVideoManger.getInstance().setEngineListener(new RTCBaseVideoManger.EngineListener() {//传过来的已经是在子线程里了
            @Override
            public void onUserStreamJoin(int uid, int elapsed) {//有远端用户到来
                // Both flags are set together. isTeacherFIrstInClass is never cleared here, so it
                // keeps marking that the teacher has been in class.
                if (uid == teacherId) {
                    InClassInfo.isTeacherInClass = true;
                    InClassInfo.isTeacherFIrstInClass = true;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        LogUtil.w(TAG, "[声网-视频]已完成远端视频的首帧解码回调" + uid + "..." + teacherId);
                        if (uid == teacherId) {
                            LogUtil.w(TAG, "[声网-视频]老师加入房间 " + uid);
                            setRemoteVideo(uid);//展示远端窗口
                        }
                        // EventAwardsJoin is posted for every remote user, not only for the
                        // teacher.
                        EventBus.getDefault().post(new EventAwardsJoin(uid));
                    }
                });
            }

            @Override
            public void onJoinedChannelSuccess() {//进入到房间
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.w(TAG, "[声网-视频]TeachingActivity Method run 我加入房间成功");
                    }
                });
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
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
                // Only the teacher's departure clears isTeacherInClass and resets the remote area
                // to the teacher-left picture.
                if (uid == teacherId) {
                    InClassInfo.isTeacherInClass = false;
                    LogUtil.w(TAG, "[声网-视频]老师 离开了房间 " + uid);
                    activity.runOnUiThread(new Runnable() {
                        @SuppressLint("InvalidR2Usage")
                        public void run() {
                            surfaceViewTeacher = null;
                            if (mRemoteContainer == null) return;
                            // Walks back to front so the indexes of children not yet checked stay
                            // valid; children that are not SurfaceViews are kept.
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
            public void onUserJoinRoom(int uid, int elapsed) {
                LogUtil.w(TAG, "[声网-视频]远端用户加入" + uid);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onSpearkTime(int speakTime) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        totalSpeakTimeChanged(speakTime);
                    }
                });
            }

            @Override
            public void onConnectionStateChanged(int stateJoin) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new state is stored before setTimeUi runs, because setTimeUi reads
                        // stateJoin to pick the fail, reconnect or normal branch.
                        TeachClassFragment.this.stateJoin = stateJoin;
                        LogUtil.w(TAG, "onConnectionStateChanged" + stateJoin);
                        setTimeUi();
                    }
                });
            }

            @Override
            public void onNetworkQuality(int lastmileQuality, int downsize1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onChangeStrem() {//切换流畅教学
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), "当前网络不佳, 为保证流畅上课, 已为您切换流畅模式");
                        LogUtil.w(TAG, "当前网络不佳, 为保证流畅上课, 已为您切换流畅模式");
                        EventBus.getDefault().post(new EventClassType(1));
                        switchMode();//切换到流畅教学界面
                    }
                });

            }
        });
    }

    /**
     * Stars are whole multiples of the talk-time config. Example: a config of 60000 and a total of
     * 130000 give 2 stars; if the stored count was 1, the animation plays, the label shows 2 and
     * addStar reports 130000 to the server.
     */
    private void totalSpeakTimeChanged(int talkTotalSpeakerTime) {//这里面 我都放到了主线程
        //小星星逻辑
        int currentStar = talkTotalSpeakerTime / UserProfileManger.getInstance().getTalkTimeConfig();//公式
        // Only a rise animates and calls addStar; a total that keeps the same star count just
        // updates the message timer and the progress ring.
        if (currentStar > InClassInfo.talkStar) {//当亮的小星星加的一个时候来设置动画
            setStarAnim();//动画效果
            LogUtil.w(TAG, "星星数量增加" + currentStar);
            LogUtil.w(TAG, "islisten" + islisten + " DealMsgManager.当前课堂类型是:" + DealMsgManager.lesoonType);
            tvStar.setText(currentStar + "");
            addStar(String.valueOf(classId), String.valueOf(talkTotalSpeakerTime));
        }
        if (canSendMessage(3_000, talkTotalSpeakerTime)) {
            MsgManager.getInstance().sendMsg(MsgFactory.getInstance().speakTimeMsg(talkTotalSpeakerTime));
            LogUtil.w(TAG, "[声网-视频]发送开口时长给老师端:" + talkTotalSpeakerTime);
        }
        setLocalProgress(talkTotalSpeakerTime);
        // Both values are stored after the comparison, so the next call compares against this
        // count and a recreated fragment starts from these values.
        InClassInfo.timeTalk = talkTotalSpeakerTime;
        InClassInfo.talkStar = currentStar;
    }

    /**
     * 开口时间每3秒给老师发一次
     */
    private int lastSpeakTimeSendPoint;

    /**
     * Allows one send per gap-sized bucket and rounds the send point down to a multiple of gap.
     * Example with gap 3000 and point 0: a total of 2500 gives false; 3400 gives true and point
     * 3000; 5900 gives false; 6100 gives true and point 6000. A jump across several buckets still
     * sends only once.
     */
    private boolean canSendMessage(int gap, int currentTalkTotalSpeakerTime) {
        boolean result = false;
        if (currentTalkTotalSpeakerTime >= lastSpeakTimeSendPoint + gap) {
            result = true;
            lastSpeakTimeSendPoint = currentTalkTotalSpeakerTime - currentTalkTotalSpeakerTime % gap;
        }
        return result;
    }

    @BindView(R.id.iv_star2)
    ImageView ivStar2;

    /**
     * Shows both stars and restores ivStar's rotation, scale and alpha within 60 ms. The path
     * animation starts 200 ms later, so it begins from the restored state.
     */
    public void setStarAnim() {
        ivStar.setVisibility(View.VISIBLE);
        ivStar2.setVisibility(View.VISIBLE);
        ivStar.animate().rotation(0).scaleY(1).alpha(1).setDuration(60).start();//透明度和大小回复
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationSet.startAnimatorPath(ivStar, "fab", tvStar); //星星开始运动
            }
        }, 200);
    }

    /**
     * Posts the class id and total speaking duration with the user token. Success only logs; a
     * server error or a request failure shows its message in a toast.
     */
    public void addStar(String classId, String duration) {
        Map map = new HashMap();
        map.put("classId", classId);
        map.put("duration", duration);
        RequestBody body = setRequestBody(map);
        addSubscription(ApiClient.retrofit().create(ApiStores.class).addStar(UserProfileManger.getInstance().getToken(),
                body), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()) {
                    LogUtil.w(TAG, "接口加星回调成功");
                } else {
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

    /**
     * A successful reply with data opens the star summary dialog. A successful reply without data
     * shows nothing, and neither does an unsuccessful one; only a request failure shows a toast.
     */
    public void finishStar(String classId) {
        Map map = new HashMap();
        map.put("classId", classId);
        RequestBody body = setRequestBody(map);
        addSubscription(ApiClient.retrofit().create(ApiStores.class).finishStar(UserProfileManger.getInstance().getToken(),
                body), new ApiCallback<FinishStar>() {
            @Override
            public void onSuccess(FinishStar model) {
                if (model.isSuccess()) {
                    if (null == model.getData()) return;
                    showStarDialog(model.getData());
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

    public void showStarDialog(FinishStar.DataBean data) {
        // Shows the total star count from the server reply.
        FinishStarDialog finishStarDialog = new FinishStarDialog(getActivity(), data.getTotal());
        finishStarDialog.show();
    }

    private void setLocalProgress(int talkTotalSpeakerTime) {//老师没看这个进度条，只是转
        // Progress within the current star period, in percent. Example: with a config of 60000 and
        // a total of 130000, percentageShown is 216.67 and complete is 120000; the remainder of
        // 10000 is above 1000, so the ring shows 16.67.
        double percentageShown = (double) talkTotalSpeakerTime / UserProfileManger.getInstance().getTalkTimeConfig() * 100;
        //理论上的百分比数,取余数
        int complete = talkTotalSpeakerTime / UserProfileManger.getInstance().getTalkTimeConfig() * UserProfileManger.getInstance().getTalkTimeConfig();
        //准确的数
        if (squareProgressBar == null) return;
        // Within 1000 of a finished period, the ring is driven to 100 and then to 0 before the
        // real value. Example: a total of 120500 leaves a remainder of 500, so the ring shows 100,
        // then 0, then 0.83.
        if (talkTotalSpeakerTime - complete <= 1_000) {//说明刷新一个周期了
            squareProgressBar.setProgress(100);
            squareProgressBar.setProgress(0);
            squareProgressBar.setProgress(percentageShown % 100);
        } else {
            squareProgressBar.setProgress(percentageShown % 100);
        }
    }

    @Override
    public void joinChannelFail(String desc) {
        LogUtil.w(TAG, "joinChannelFail" + desc);
    }

    /**
     * Hides the page buttons and placeholder and cancels both waits, since the teacher has
     * arrived, then attaches the teacher stream. The try block keeps a missing view from stopping
     * the attach.
     */
    private void setRemoteVideo(int uid) {
        try {
            ivBack.setVisibility(View.INVISIBLE);
            ivNext.setVisibility(View.INVISIBLE);
            clRemoteBg.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopTimer();
        LogUtil.w(TAG, "[声网-视频]setRemoteVideo" + uid);
        addRemoteView();
    }

    private void closeMuteLocalAudio(boolean muted) {
        LogUtil.w(TAG, "closeMuteLocalAudio");
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(muted);
    }

    private void muteVideo(String userId, boolean muted) {//主讲
        if (String.valueOf(teacherId) != null && !String.valueOf(teacherId).equals(userId)) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.w(TAG, "onDestroy");
    }


    /**
     * Returns at once when InClassInfo.classId is 0. Otherwise it also resets
     * DealMsgManager.lesoonType to 0, so the next onCreateView does not see listen mode left over
     * from this class.
     */
    public void release() {//正在上课的时候
        LogUtil.w(TAG, "学生点了返回按钮，准备退出课堂了");
        if (InClassInfo.classId == 0) return;
        stopTimer();
        surfaceViewMe = null;
        surfaceViewTeacher = null;
        MsgManager.getInstance().reset();
        AgoraVideoManager.getInstance().leaveChannel(String.valueOf(InClassInfo.classId));
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        DealMsgManager.lesoonType = 0;
    }

    /**
     * Cancelling a timer that has finished or was already cancelled has no effect, so callers may
     * run this any number of times.
     */
    public void stopTimer() {
        if (mTimer != null) mTimer.cancel();
        if (mTimer2 != null) mTimer2.cancel();
    }

    /**
     * Tears down the views and the channel, then swaps in a fresh fragment and joins again. Unlike
     * switchMode, nothing is copied across, so the new instance starts on page 0 with stateJoin 0.
     */
    public void reload() {//正在上课的时候
        LogUtil.w(TAG, "学生点了刷新按钮，准备重进课堂了");
        // Timers are cancelled before the classId check, so they stop even when the method returns
        // early.
        stopTimer();
        if (InClassInfo.classId == 0) return;
        // The old SurfaceViews are detached so that their parents let go of them before the new
        // instance builds its own.
        if (mLocalContainer.getChildAt(0) instanceof SurfaceView) {
            mLocalContainer.removeViewAt(0);
        }
        if (mRemoteContainer.getChildAt(0) instanceof SurfaceView) {
            mRemoteContainer.removeViewAt(0);
        }
        surfaceViewMe = null;
        surfaceViewTeacher = null;
        AgoraVideoManager.getInstance().leaveChannel(String.valueOf(InClassInfo.classId));//离开通信-1
        if (EventBus.getDefault().isRegistered(this)) //广播-1
            EventBus.getDefault().unregister(this);
        // Both the base-class activity field and the attached activity must exist before the
        // fragment swap and the rejoin.
        if (activity == null) {
            LogUtil.e(TAG, "activity为空");
            return;
        }
        if (getActivity() == null) {
            LogUtil.e(TAG, "getActivity未空");
            return;
        }
        ((TeachClassActivity) getActivity()).setMode(new TeachClassFragment());//课堂界面-1+创建新的
        //进入频道//通信+1
        RTCBaseVideoManger.getInstance().joinChannel(String.valueOf(InClassInfo.classId), Integer.parseInt(UserProfileManger.getInstance().getId()));
    }

    public void setTeachFinishUi() {
        // Detaches the teacher renderer and puts the class-finished picture in the remote area.
        clRemoteBg.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.INVISIBLE);//应该返回课程已结束
        removeRemoteView();
        ivRemote.setImageResource(R.drawable.finish_class_tch);
    }

    // 快速切换功能
    public void switchMode() {
        // Rebuilds the screen in a new instance so that onCreateView picks the layout for the
        // current mode; it does nothing further when the containers are not bound.
        LogUtil.w(TAG, "switchMode---" + islisten);
        stopTimer();
        if (mLocalContainer == null || mRemoteContainer == null) return;
        // The SurfaceViews are detached here because a view that still has a parent cannot be
        // added to another container.
        if (mLocalContainer.getChildAt(0) instanceof SurfaceView) {
            mLocalContainer.removeViewAt(0);
        }
        if (mRemoteContainer.getChildAt(0) instanceof SurfaceView) {
            mRemoteContainer.removeViewAt(0);
        }
        TeachClassActivity teachingActivity = (TeachClassActivity) activity;
        TeachClassFragment teachClassFragment = new TeachClassFragment();
        // Page, connection state, teacher view and fail dialog carry over. Timers are not copied;
        // the new instance's setTimeUi starts them again from InClassInfo.
        teachClassFragment.pageNum = pageNum;
        teachClassFragment.stateJoin = stateJoin;
        if (surfaceViewMe != null) {
            teachClassFragment.surfaceViewMe = surfaceViewMe;
        }
        if (surfaceViewTeacher != null) {
            teachClassFragment.surfaceViewTeacher = surfaceViewTeacher;
        }
        if (joinClassFailDialog != null) {
            teachClassFragment.joinClassFailDialog = joinClassFailDialog;
        }
        teachingActivity.setMode(teachClassFragment);
    }

    /**
     * 监听教师切换事件
     *
     * @param event 切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTurnPage event) {//翻页事件
        // Follows the teacher's page turns; it runs on the main thread, so it updates the banner
        // directly.
        LogUtil.w(TAG, "[上课界面]翻页的消息收到了" + event.pageNum);
        pageNum = event.pageNum;
        setImageView(pageNum);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNorml event) {//正常上课模式
        LogUtil.w(TAG, "[上课界面]陪练模式");
        // Switches unless fluency mode is on or the normal layout (lesoonType 1, equal to unStart)
        // is already shown.
        if (!(InClassInfo.isStufluency || lesoonType == TeachClassFragment.unStart)) {
            switchMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventListen event) {
        LogUtil.w(TAG, "[上课界面]听讲模式");
        // Same rule for listen mode: lesoonType 2, equal to inClass, means the listen layout is
        // already up.
        if (!(InClassInfo.isStufluency || lesoonType == TeachClassFragment.inClass)) {
            switchMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNetChanged event) {
        LogUtil.w(TAG, "[上课界面]监听网络变化" + event.isNetworkConnected);
        // Going offline closes the join-fail dialog and shows the network dialog, which is created
        // once and reused; coming back online only dismisses it.
        if (!event.isNetworkConnected) {//断网了
            if (joinClassFailDialog != null && joinClassFailDialog.isShowing()) joinClassFailDialog.dismiss();
            if (networkDialog == null) networkDialog = new NetworkDialog(getActivity());
            if (!networkDialog.isShowing()) networkDialog.show();
        } else {
            if (networkDialog == null) return;
            if (networkDialog.isShowing()) networkDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventStar event) {
        LogUtil.w(TAG, "[上课界面]老师点赞" + "sender:" + event.msgStar.sender + ",uid:" + event.msgStar.data.uid);
        // Shows the like icon for one run of the award animation. The listener hides it again at
        // the end, and a new event restarts the animation on the same view.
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
     * Any earlier mTimer is cancelled first so that only one pre-start wait runs. Ticks do
     * nothing; when it finishes, it starts the three-minute teacher wait unless the teacher has
     * joined at some point.
     */
    private void countDownTimer(long countDownTime, long intervalTime) {
        if (mTimer != null) mTimer.cancel();
        mTimer = new CountDownTimer(countDownTime, intervalTime) {
            @Override
            public void onTick(final long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "倒计时结束");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!InClassInfo.isTeacherFIrstInClass)
                            countDownTimer2(3 * 60 * 1000, 1000);
                    }
                });
            }
        };
        mTimer.start();
    }

    /**
     * Shows the waiting picture and countdown label, then updates the label every interval. When
     * it finishes, it shows 00:00 and opens the cancel-lesson dialog.
     */
    private void countDownTimer2(long countDownTime, long intervalTime) {
        if (mTimer2 != null)
            mTimer2.cancel();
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
            public void onTick(final long millisUntilFinished) {
                // The label stops updating once the teacher has joined, even if this timer is
                // still running.
                if (!InClassInfo.isTeacherFIrstInClass) {
                    long secondLong = millisUntilFinished / 1000;
                    // Example: 125000 ms left gives secondLong 125, 2 minutes and 5 seconds, shown
                    // as 02:05. The leading 0 is fixed, so the minutes take one digit within the
                    // three-minute wait.
                    int second = (int) (secondLong % 60);
                    String secondText;
                    if (second >= 0 && second < 10) secondText = "0" + String.valueOf(second);
                    else secondText = String.valueOf(second);
                    tvCountdown.setText("倒计时  0" + secondLong / 60 + ":" + secondText);
                }
            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "倒计时结束");
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        tvCountdown.setText("倒计时  00:00");
                        new CancelLessonDialog(getActivity()).show();
                    }
                });
            }
        };
        mTimer2.start();
    }

    Unbinder unbinder;
    @BindView(R.id.banner)
    ImageView banner;
    @BindView(R.id.guideline1)
    Guideline guideline1;
    @BindView(R.id.cl_remote_bg)
    ConstraintLayout clRemoteBg;
    @BindView(R.id.iv_local)
    ImageView ivLocal;
    @BindView(R.id.iv_remote)
    ImageView ivRemote;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.squareProgressBar)
    SquareProgressBar squareProgressBar;
    @BindView(R.id.activity_video_chat_view)
    ConstraintLayout activityVideoChatView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.iv_network)
    ImageView ivNetwork;
    /**
     * The local SurfaceView is kept at index 0; setLocalVideo, reload and switchMode check that
     * index.
     */
    @BindView(R.id.local_video_view_container)
    RelativeLayout mLocalContainer;
    /**
     * The teacher SurfaceView is added at index 0, which addRemoteView, reload and switchMode
     * check.
     */
    @BindView(R.id.remote_video_view_container)
    RelativeLayout mRemoteContainer;

    @OnClick({R.id.iv_back, R.id.iv_next})
    public void onViewClicked(View view) {
        // setIcon runs before the boundary check, using the page being moved to. Example with 5
        // pages: on page 0, back sets icons for -1, greys out back and toasts; on page 3, next
        // sets icons for 4, greys out next and moves to page 4.
        int id = view.getId();
        if (id == R.id.iv_back) {//代表像左翻页
            setIcon(pageNum - 1);
            if (pageNum == 0) {
                Toast.makeText(context, "已经是第一页", Toast.LENGTH_SHORT).show();
                return;
            }
            pageNum--;
            setImageView(pageNum);
        } else if (id == R.id.iv_next) {
            setIcon(pageNum + 1);
            if (pageNum == dataBean.getCourseware().size() - 1) {
                Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
                return;
            }
            pageNum++;
            setImageView(pageNum);
        }
    }

    /**
     * 到了第一页或最后一页时，对应的翻页按钮显示为不可点击。
     */
    public void setIcon(int position) {
        // Both tests can hold at once when there is only one page, which greys out both buttons.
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
        // dontAnimate skips Glide's default transition, so the slide changes at once.
        Glide.with(context).load(dataBean.getCourseware().get(position).getContent()).dontAnimate().into(banner);
        // The title comes from the pageNum field; every caller sets pageNum to position before
        // calling.
        if (TextUtils.isEmpty(dataBean.getCourseware().get(pageNum).getTitle())) {
            bannerTitle.setText("");
        } else {
            bannerTitle.setText("   " + dataBean.getCourseware().get(pageNum).getTitle() + "   ");
        }

    }

    public void removeRemoteView() {
        // Clearing the field means switchMode will not hand a teacher view to the next instance;
        // the method returns without changes when views are not bound.
        surfaceViewTeacher = null;
        if (mRemoteContainer == null) return;
        for (int i = mRemoteContainer.getChildCount() - 1; i >= 0; i--) {
            if (mRemoteContainer.getChildAt(i) instanceof SurfaceView) {
                mRemoteContainer.removeViewAt(i);
            }
        }
    }

    /**
     * 加入远端老师头像
     */
    public void addRemoteView() {
        // With more than one child, an old teacher SurfaceView at index 0 is removed so that
        // repeated joins do not stack renderers; a lone child is left in place.
        if (mRemoteContainer.getChildCount() > 1) {
            if (mRemoteContainer.getChildAt(0) instanceof SurfaceView) {
                mRemoteContainer.removeViewAt(0);
            }
        }
        // 0：大流
        RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(teacherId, 0);
        // A new renderer is created on each call and added at index 0, in front of the other
        // children in the container's order.
        surfaceViewTeacher = RTCBaseVideoManger.getInstance().createRendererView(activity);
        RTCBaseVideoManger.getInstance().previewRemote(surfaceViewTeacher, teacherId);
        mRemoteContainer.addView(surfaceViewTeacher, 0);
        surfaceViewTeacher.setTag(teacherId);
    }

    /**
     * No presenter is used; the network calls go through the base class's addSubscription.
     */
    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }
}
