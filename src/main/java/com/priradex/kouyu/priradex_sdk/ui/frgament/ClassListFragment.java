/*
 * Drives the course list screen: ClassListPresenter loads upcoming and finished classes and
 * answers through onClassListGot, onFinishClassListGot or onNetworkError, which fill two
 * horizontal lists or show empty and offline states. presenter.init runs on every resume and
 * pull-to-refresh, and more finished classes are requested when that list asks to load more. An
 * upcoming class can be entered from five minutes before its start or have its courseware opened,
 * and finished classes open review courseware. Star and rank views open a ranking web page, and an
 * EventBus event refreshes the top ad.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.animation.Animator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.ad.AdImageView;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.bean.FinishClass;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.WaitClass;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventBrandLeadkage;
import com.priradex.kouyu.priradex_sdk.ui.Presenter.ClassListPresenter;
import com.priradex.kouyu.priradex_sdk.ui.adapter.ClassListAdpater;
import com.priradex.kouyu.priradex_sdk.ui.adapter.FinishClassListAdpater;
import com.priradex.kouyu.priradex_sdk.ui.adapter.NoNetworkAdapter;
import com.priradex.kouyu.priradex_sdk.ui.view.ClassListView;
import com.priradex.kouyu.priradex_sdk.ui.widget.LoadMoreRecyclerView;
import com.priradex.kouyu.priradex_sdk.util.AnimationUtil;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 课程列表
 */
public class ClassListFragment extends BaseFragment<ClassListPresenter> implements ClassListView, View.OnClickListener {
    private static final String TAG = "ClassListFragment";
    RecyclerView rlWaitRecyclerView;
    TextView tvFinishTitle;
    LoadMoreRecyclerView rlFinishRecyclerView;

    SmartRefreshLayout swipeLayout;
    private ClassListAdpater classAdapter;
    private FinishClassListAdpater finishClassAdapter;
    ImageView imEmpty;
    TextView tvEmpty;
    TextView tvStar;
    ImageView ivrank;
    ImageView ivStar;
    ConstraintLayout clBank;
    FrameLayout flTips;
    /**
     * ivTopAd and tvTitle share the header slot: the title is shown only while the ad view is
     * GONE.
     */
    AdImageView ivTopAd;
    TextView tvTitle;
    ImageView ivCloseTip;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classlist, container, false);
        // bindView must run first because initTips and initRecycleView both use the views it looks
        // up, such as flTips and the two RecyclerViews.
        bindView(view);
        initTips();
        initRecycleView(view);
        return view;
    }

    private void bindView(View view) {
        rlWaitRecyclerView = view.findViewById(R.id.dz_rl_classlist);
        tvFinishTitle = view.findViewById(R.id.tv_finish_title);
        rlFinishRecyclerView = view.findViewById(R.id.rl_finish_class);

        swipeLayout = view.findViewById(R.id.swipeLayout);
        imEmpty = view.findViewById(R.id.im_empty);
        tvEmpty = view.findViewById(R.id.tv_empty);
        tvStar = view.findViewById(R.id.dz_tv_star);
        ivrank = view.findViewById(R.id.iv_rank);
        ivStar = view.findViewById(R.id.dz_iv_star);
        clBank = view.findViewById(R.id.cl_bank);
        flTips = view.findViewById(R.id.fl_tips);
        ivTopAd = view.findViewById(R.id.iv_top_ad);
        tvTitle = view.findViewById(R.id.tv_title);
        ivCloseTip = view.findViewById(R.id.iv_close);

        ivStar.setOnClickListener(this);
        tvStar.setOnClickListener(this);
        clBank.setOnClickListener(this);
        ivCloseTip.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered while the view lives (unregistered in onDestroyView). The guard keeps
        // EventBus from throwing if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Pull-to-refresh reloads through the same presenter.init that onResume uses; the refresh
        // spinner is stopped again in onClassListGot or onNetworkError.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mvpPresenter.init();
            }
        });

        // post queues setAd on the UI thread, so the choice between title and ad is made after
        // view creation has finished.
        ivTopAd.post(new Runnable() {
            @Override
            public void run() {
                setAd();
            }
        });
    }

    private void initRecycleView(View view) {
        classAdapter = new ClassListAdpater(getActivity());
        rlWaitRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rlWaitRecyclerView.setAdapter(classAdapter);

        finishClassAdapter = new FinishClassListAdpater(getActivity());
        rlFinishRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rlFinishRecyclerView.setAdapter(finishClassAdapter);

        rlFinishRecyclerView.setNestedScrollingEnabled(false);


        // Asks the presenter for more finished classes; the result comes back through
        // onFinishClassListGot.
        rlFinishRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("onLoadMore:", "触发加载更多");
                mvpPresenter.getFinishClassList();
            }
        });

        // Only the enter button and the courseware button of an upcoming item report child clicks,
        // and the listener branches on which one was tapped.
        classAdapter.addChildClickViewIds(R.id.tv_enterClass, R.id.tv_courseware);//设置点击事件
        classAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.tv_enterClass) {
                    LogUtil.w(TAG, "点击进入课堂");
                    // The current time is shifted by InClassInfo.difftime before it is compared
                    // with the class start, and the 300 matches the toast's five minutes: with
                    // begin at 36000, a now of 35640 gives -360 and is refused, while 35760 gives
                    // -240 and the class info is requested. Integer.parseInt throws if either
                    // string is not numeric.
                    int nowtime = Integer.parseInt(DateUtil.getNowTime()) + InClassInfo.difftime;
                    int beginTime = Integer.parseInt(DateUtil.dateToSeconds(classAdapter.getData().get(position).getBeginTime()));
                    LogUtil.w(TAG, "nowtime:" + nowtime + "---" + "beginTime" + beginTime);
                    if (nowtime - beginTime < -300) {
                        LogUtil.w(TAG, "未到五分钟," + "没法进入房间");
                        toast("课前五分钟才能进入课堂哦~");
                        return;
                    } else {
                        mvpPresenter.getClassInfo(classAdapter.getData().get(position).getClsRcdId());
                    }
                } else if (id == R.id.tv_courseware) {//查看课件
                    LogUtil.w(TAG, "查看课件");
                    mvpPresenter.getCourseware(classAdapter.getData().get(position).getMid(), classAdapter.getData().get(position).getTitle());
                }

            }
        });

        // Each finished item is a pair of records: tv_review opens the first record's review
        // courseware and tv_review2 the second.
        finishClassAdapter.addChildClickViewIds(R.id.tv_review);
        finishClassAdapter.addChildClickViewIds(R.id.tv_review2);
        finishClassAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_review) {
                    LogUtil.w(TAG, "查看复习课件");
                    mvpPresenter.getCourseware(finishClassAdapter.getData().get(position).get(0).getMid(),
                            finishClassAdapter.getData().get(position).get(0).getTitle());

                }
                if (view.getId() == R.id.tv_review2) {
                    LogUtil.w(TAG, "查看复习课件");
                    mvpPresenter.getCourseware(finishClassAdapter.getData().get(position).get(1).getMid(),
                            finishClassAdapter.getData().get(position).get(1).getTitle());

                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, and the star count is shown at once from
        // InClassInfo.totalStar before new data arrives; audio resumed here is paused again in
        // onPause.
        mvpPresenter.init();
        tvStar.setText(InClassInfo.totalStar + "");
        mvpPresenter.audioResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mvpPresenter.audioPause();
    }

    @Override
    protected ClassListPresenter createPresenter() {
        return new ClassListPresenter(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onViewCreated, and releaseAllVideos releases any video players
        // still held when the view goes away.
        EventBus.getDefault().unregister(this);
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onClassListGot(WaitClass.DataBean items) {
        swipeLayout.finishRefresh();
        tvStar.setText(InClassInfo.totalStar + "");
        // Reattaches classAdapter because onNetworkError swaps in a NoNetworkAdapter; without
        // this, a successful refresh after going offline would keep showing the offline item.
        rlWaitRecyclerView.setAdapter(classAdapter);

        List<WaitClass.DataBean.RecordsBean> mlist = items.getRecords();
        if (mlist.size() > 0) {
            imEmpty.setVisibility(View.INVISIBLE);
            tvEmpty.setVisibility(View.INVISIBLE);
            rlWaitRecyclerView.setVisibility(View.VISIBLE);
            classAdapter.setNewData(mlist);

        } else {
            imEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            rlWaitRecyclerView.setVisibility(View.INVISIBLE);
            // The empty state depends on the remaining class hours: at zero it shows the image and
            // text for buying more classes, otherwise the image and text for booking a class.
            if (InClassInfo.leftNormalClsHour == 0) {
                imEmpty.setImageResource(R.drawable.code_empty);
                tvEmpty.setText("您的课时不足哦\n请用微信扫描公众号二维码，快速购课吧！");
            } else {
                imEmpty.setImageResource(R.drawable.ph_empty);
                tvEmpty.setText("您还未预约课程哦\n使用微信扫描上方二维码，立即约课吧！");
            }

        }

    }

    @Override
    public void onFinishClassListGot(FinishClass.DataBean items, boolean hasMore) {
        // Records are grouped in pairs for the two-slot items: five records r0 to r4 become
        // [r0,r1], [r2,r3] and [r4], the last one added alone because i equals the last index.
        List<FinishClass.DataBean.RecordsBean> mlist = items.getRecords();
        // 每两条记录合成一项
        List<ArrayList<FinishClass.DataBean.RecordsBean>> data = new ArrayList<>();
        ArrayList<FinishClass.DataBean.RecordsBean> dataItem = null;
        for (int i = 0; i < mlist.size(); i++) {
            if (i % 2 == 0) {
                dataItem = new ArrayList<>();
                dataItem.add(mlist.get(i));
                if (i == mlist.size() - 1) {
                    data.add(dataItem);
                }

            }
            if (i % 2 == 1) {
                dataItem.add(mlist.get(i));
                data.add(dataItem);
            }
        }

        // The footer item is added only when there is at least one pair, so an empty result leaves
        // the list empty with no footer.
        if (data.size() > 0) {//末尾追加一个空项作为脚布局
            data.add(new ArrayList<FinishClass.DataBean.RecordsBean>());
        }

        finishClassAdapter.setHasMore(hasMore);
        // setList replaces the adapter's data with the pairs built here, after setHasMore has
        // recorded whether more pages exist.
        finishClassAdapter.setList(data);
    }


    @Override
    public void onNetworkError() {
        // The refresh is stopped and the empty-state views are hidden so the offline item in the
        // upcoming list is what the user sees.
        swipeLayout.finishRefresh();
        imEmpty.setVisibility(View.INVISIBLE);
        tvEmpty.setVisibility(View.INVISIBLE);
        rlWaitRecyclerView.setVisibility(View.VISIBLE);
        rlWaitRecyclerView.setAdapter(new NoNetworkAdapter());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every star and rank id leads to the same ranking page, while the tip bubble and its
        // close button both dismiss the tip.
        if (id == R.id.iv_star ||
                id == R.id.tv_star ||
                id == R.id.dz_iv_star ||
                id == R.id.dz_tv_star ||
                id == R.id.iv_rank ||
                id == R.id.cl_bank
        ) {
            turnToStarRankWb();
        } else if (id == R.id.cl_contianer) {
        } else if (id == R.id.fl_tips) {
            dismissTips();
        } else if (id==R.id.iv_close){
            dismissTips();
        }
    }

    private void turnToStarRankWb() {
        StarRankWebFragment webFragment = new StarRankWebFragment();
        // Added to the back stack so that popping it from the web page returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, webFragment).addToBackStack(null).commit();
    }

    private void initTips() {
        // The tip is shown on the first three view creations: a stored count of 2 shows it and
        // saves 3, after which it stays hidden.
        int showStarsRankTimes = UserProfileManger.getInstance().getShowStarsRankTimes();
        if (showStarsRankTimes < 3) {
            showTips();
            showStarsRankTimes += 1;
            UserProfileManger.getInstance().setShowStarsRankTimes(showStarsRankTimes);
        }
    }

    private void dismissTips() {
        // Runs only while the tip is visible; GONE is set both when the animation ends and when it
        // is cancelled, so an interrupted animation cannot leave the bubble showing.
        if (flTips.getVisibility() == View.VISIBLE) {
            AnimationUtil.startScaleToBigAnimation(flTips, 1, 0, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    flTips.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    flTips.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

    }

    private void showTips() {
        // Starts only from GONE, and VISIBLE is set when the animation starts so the bubble is
        // visible from its first frame.
        if (flTips.getVisibility() == View.GONE) {
            AnimationUtil.startScaleToBigAnimation(flTips, 0, 1, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    flTips.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so the views can be changed here;
     * ivTopAd.update runs before its visibility is read to pick the title or the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBrandLeadkage eventBrandLeadkage) {
        LogUtil.w(TAG, "课程列表广告位内容更新");
        ivTopAd.update();
        if (ivTopAd.getVisibility() == View.GONE) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        setAd();
    }

    /**
     * Keeps exactly one of ad and title visible, based on the ad view's current visibility.
     */
    public void setAd() {
        if (ivTopAd.getVisibility() == View.GONE) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }
}
