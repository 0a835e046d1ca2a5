/*
 * Builds the personal centre screen: the profile header, the remaining class hours, entries to the
 * class-hour list, the trouble page and settings, and logout. onViewCreated starts two requests.
 * getInfo fills the header and copies hours, stars and avatar into static InClassInfo fields,
 * while getLockInfo stores the lock flags there for LockFragment to read. While its view exists,
 * the fragment also listens on EventBus and updates the name, avatar and ad images when events are
 * posted. Navigation replaces the activity's fragment_content container and adds a back-stack
 * entry, so returning rebuilds this view and runs both requests again.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.ad.AdImageView;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.LockInfo;
import com.priradex.kouyu.priradex_sdk.bean.MyInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventAvatarInfo;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventBrandLeadkage;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventInfo;
import com.priradex.kouyu.priradex_sdk.ui.activity.LoginActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.dialog.MyInfoDialog;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class PersonlCenterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PersonlCenterFragment";
    ImageView ivHeader;
    TextView tvName, tvTitle;
    Guideline guideline1;
    ImageView ivBianji;
    /**
     * Holds the last successful getInfo reply. It is passed to MyInfoDialog and updated by
     * onEvent(EventInfo). It stays null until a request succeeds, so a dialog opened before then
     * receives null.
     */
    MyInfo myInfo;
    ConstraintLayout clHeadBg;
    ConstraintLayout clKeshi, clTrouble, clSet;
    TextView tvKeshi, tvExit;
    ImageView ivSet;
    /**
     * Replaced by a new dialog on each tap of the header, name or edit icon.
     */
    private MyInfoDialog mMyInfoDialog;
    /**
     * Both ad views are refreshed through update() when an EventBrandLeadkage event arrives.
     */
    AdImageView ivCenterAd;
    AdImageView ivBottomAd;

    public PersonlCenterFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personl, container, false);
        bindView(view);
        // Registered while the view lives (unregistered in onDestroyView); onCreateView runs again
        // whenever the view is rebuilt from the back stack. EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }


    private void bindView(View view) {
        ivHeader = view.findViewById(R.id.dz_iv_header);
        tvName = view.findViewById(R.id.dz_tv_name);
        ivBianji = view.findViewById(R.id.iv_bianji);
        clHeadBg = view.findViewById(R.id.cl_head_bg);
        clKeshi = view.findViewById(R.id.cl_keshi);
        clTrouble = view.findViewById(R.id.cl_trouble);
        tvTitle = view.findViewById(R.id.tv_title);
        guideline1 = view.findViewById(R.id.dz_guideline1);
        tvKeshi = view.findViewById(R.id.tv_keshi);
        tvExit = view.findViewById(R.id.tv_exit);
        ivSet = view.findViewById(R.id.iv_set);
        clSet = view.findViewById(R.id.cl_set);
        ivCenterAd = view.findViewById(R.id.iv_center_ad);
        ivBottomAd = view.findViewById(R.id.iv_bottom_ad);
        ivHeader.setOnClickListener(this);
        tvName.setOnClickListener(this);
        ivBianji.setOnClickListener(this);
        clHeadBg.setOnClickListener(this);
        clKeshi.setOnClickListener(this);
        tvKeshi.setOnClickListener(this);
        clTrouble.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        clSet.setOnClickListener(this);


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both requests run on every view creation, including a return from a screen opened on top
        // of this one.
        getInfo();
        getLockInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }

    public void getInfo() {
        showLoading();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        addSubscription(apiStores.getInfo(UserProfileManger.getInstance().getToken()), new ApiCallback<MyInfo>() {
            @Override
            public void onSuccess(MyInfo data) {
                if (data.isSuccess()) {
                    myInfo = data;
                    MyInfo.DataBean dataBean = data.getData();
                    if (dataBean != null) {
                        // Copies the remaining hours, total stars and avatar into the InClassInfo
                        // statics. These outlive this fragment and are the values other classes
                        // read.
                        InClassInfo.leftNormalClsHour = data.getData().getClassHour().getLeftNormalClsHour();
                        InClassInfo.totalStar = data.getData().getTotalStar();
                        InClassInfo.avatar= data.getData().getAvatar();
                        // Glide is tied to the activity. The memory cache stays enabled, and
                        // dontAnimate shows the image without a transition.
                        Glide.with(getActivity())
                                .load(dataBean.getAvatar())
                                .skipMemoryCache(false)
                                .dontAnimate()
                                .into(ivHeader);
                        tvName.setText(dataBean.getNickname());
                        // Builds the label from a fixed prefix, the remaining normal class-hour
                        // count and a fixed suffix. For example, a count of 12 places 12 between
                        // the two fixed texts.
                        tvKeshi.setText("剩余" + dataBean.getClassHour().getLeftNormalClsHour() + "课时");
                    }
                } else {
                    toast(data.getErrorMsg());
                }

            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }


    /**
     * Runs without showLoading, alongside getInfo. A failure only shows a toast, and onFinish has
     * nothing to hide.
     */
    public void getLockInfo() {
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        addSubscription(apiStores.getLockInfo(UserProfileManger.getInstance().getToken()), new ApiCallback<LockInfo>() {
            @Override
            public void onSuccess(LockInfo data) {
                if (data.isSuccess()) {
                    // The server sends 1 for true. Any other value, such as 0 or 2, is stored as
                    // false, and the same applies to isExist.
                    InClassInfo.isOpen = data.getData().getIsOpen() == 1;
                    InClassInfo.isExist = data.getData().getIsExist() == 1;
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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching this fragment once
        // its views are gone.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header, name and edit icon each open a new MyInfoDialog over the cached myInfo.
        if (id == R.id.dz_iv_header) {
            mMyInfoDialog = new MyInfoDialog(getActivity(), myInfo);
            mMyInfoDialog.show();
        } else if (id == R.id.dz_tv_name) {
            mMyInfoDialog = new MyInfoDialog(getActivity(), myInfo);
            mMyInfoDialog.show();
        } else if (id == R.id.iv_bianji) {
            mMyInfoDialog = new MyInfoDialog(getActivity(), myInfo);
            mMyInfoDialog.show();
        } else if (id == R.id.cl_head_bg) {
        } else if (id == R.id.cl_keshi) {
            setLessonHourFragment();
        } else if (id == R.id.tv_keshi) {
            setLessonHourFragment();
        } else if (id == R.id.cl_trouble) {
            setWebTroubleFragment();
        } else if (id == R.id.cl_set || id == R.id.iv_set) {
            SetUpFragment setUpFragment = new SetUpFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_content, setUpFragment)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.tv_exit) {
            // Logout sets the stored token to empty before LoginActivity is started.
            // MainActivity.killAll is called last.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            UserProfileManger.getInstance().setToken("");
            startActivity(intent);
            MainActivity.killAll();
        }
    }

    /**
     * Opens LessonHourFragment in fragment_content with a back-stack entry. That fragment's back
     * handling pops back to this screen.
     */
    public void setLessonHourFragment() {
        LessonHourFragment lessonHourFragment = new LessonHourFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, lessonHourFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Uses the same replace-and-back-stack pattern as setLessonHourFragment, here for
     * TroubleWebFragment.
     */
    public void setWebTroubleFragment() {
        TroubleWebFragment webFragment = new TroubleWebFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, webFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Runs on the main thread because it touches views. It updates the cached myInfo, so a dialog
     * opened later shows the new name, sex and birthday. Before getInfo has succeeded there is no
     * cached myInfo, and only the name is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInfo infoEvent) {
        LogUtil.w(TAG, "个人信息改变");
        if (myInfo != null) {
            myInfo.data.setBirthday(infoEvent.birthday);
            myInfo.data.setNickname(infoEvent.name);
            myInfo.data.setSex(infoEvent.sex);
        }
        tvName.setText(infoEvent.name);

    }

    /**
     * Loads the posted avatar into the header through the inherited context. Only the image
     * changes: myInfo and InClassInfo.avatar keep their old avatar until the next successful
     * getInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAvatarInfo infoEvent) {
        LogUtil.w(TAG, "照片改变");
        Glide.with(context)
                .load(infoEvent.avatar)
                .skipMemoryCache(false)
                .dontAnimate()
                .into(ivHeader);

    }

    /**
     * A single event refreshes both ad slots on this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBrandLeadkage eventBrandLeadkage) {
        LogUtil.w(TAG, "个人中心广告位内容更新");
        ivCenterAd.update();
        ivBottomAd.update();

    }
}
