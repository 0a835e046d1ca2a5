/*
 * Shows the star ranking with the current student's summary at the top. The header is filled from
 * InClassInfo, and getInfo fetches one page of rankings on view creation and on each
 * pull-to-refresh. When that page has records, they go into the RankListAdpater, and setRank finds
 * the student by nickname to show a medal, a number or the no-rank text. A refused request swaps
 * in NotLessonAdapter and a network failure swaps in NoNetworkAdapter; onFinish hides loading and
 * ends the refresh.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.RankList;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.ui.adapter.NoNetworkAdapter;
import com.priradex.kouyu.priradex_sdk.ui.adapter.NotLessonAdapter;
import com.priradex.kouyu.priradex_sdk.ui.adapter.RankListAdpater;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class StarRankFragment extends BaseFragment implements View.OnClickListener {


    RecyclerView rlRecyclerView;
    SmartRefreshLayout swipeLayout;
    ImageView ivBack;
    ImageView ivRank;
    TextView tvRank2;
    ImageView ivHeader;
    TextView tvName;
    TextView tvStar;
    TextView tvNorank;
    private static final String TAG = "StarRankFragment";
    /**
     * Kept as a field so that a success after an empty-state adapter was shown can put the ranking
     * adapter back.
     */
    private RankListAdpater adpater;

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_starrank, container, false);
        bindView(view);
        // Must follow bindView, since it uses rlRecyclerView and the header views.
        initRecycleView(view);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here; the refresh listener below repeats the same call.
        getInfo();

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getInfo();
            }
        });
    }

    private void initRecycleView(View view) {
        adpater = new RankListAdpater(getActivity());
        rlRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlRecyclerView.setAdapter(adpater);
        tvName.setText(InClassInfo.name);
        // Appending "" makes setText take a CharSequence instead of the int overload, which would
        // read the number as a resource id.
        tvStar.setText(InClassInfo.totalStar+"");
        // With no avatar, ivHeader keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(InClassInfo.avatar)){
            //头像
            Glide.with(getActivity())
                    .load(InClassInfo.avatar)
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(ivHeader);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void getInfo() {
        showLoading();

        addSubscription(ApiClient.retrofit().create(ApiStores.class).getRanking(UserProfileManger.getInstance().getToken(),1,1,10), new ApiCallback<RankList>() {

            @Override
            public void onSuccess(RankList model) {
                if (model.isSuccess()) {

                    RankList.DataBean data = model.getData();
                    // An empty record list changes neither the adapter nor the rank views, so the
                    // screen keeps its previous state.
                    if (data.getRecords().size() != 0) {
                        // Re-set in case an earlier refusal or failure had replaced the adapter.
                        rlRecyclerView.setAdapter(adpater);
                        adpater.setNewData(data.getRecords());
                        setRank(data.getRecords());
                    }

                } else {
                    toast(model.getErrorMsg());
                    rlRecyclerView.setAdapter(new NotLessonAdapter());

                }
            }

            @Override
            public void onFinish() {
                // Hiding the loading view and ending the refresh live here, so neither is repeated
                // in onSuccess or onFailure.
                hideLoading();
                swipeLayout.finishRefresh();
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
                rlRecyclerView.setAdapter(new NoNetworkAdapter());
            }
        });
    }

    /**
     * Matches records by comparing the student's nickname with InClassInfo.name and does not stop
     * at the first match, so a later record with the same nickname overwrites the views. Ranks 1–3
     * show a medal image, 4–10 show the number (rank 7 shows "7"), and any other rank shows
     * tvNorank. If nothing matches, the same no-rank state as the default case is applied after
     * the loop.
     */
    public void setRank( List<RankList.DataBean.RecordsBean> recordsBeanList){
        boolean found = false;
        for (RankList.DataBean.RecordsBean bean : recordsBeanList) {
            if (bean.getStudent().getNickname().equals(InClassInfo.name)) {
                found= true;
                switch (bean.getRank()) {
                    case 1:
                        ivRank.setVisibility(View.VISIBLE);
                        tvNorank.setVisibility(View.INVISIBLE);
                        tvRank2.setVisibility(View.INVISIBLE);
                        ivRank.setImageResource(R.drawable.icon_first);
                        break;
                    case 2:
                        ivRank.setVisibility(View.VISIBLE);
                        tvNorank.setVisibility(View.INVISIBLE);
                        tvRank2.setVisibility(View.INVISIBLE);
                        ivRank.setImageResource(R.drawable.icon_second);
                        break;
                    case 3:
                        ivRank.setVisibility(View.VISIBLE);
                        tvNorank.setVisibility(View.INVISIBLE);
                        tvRank2.setVisibility(View.INVISIBLE);
                        ivRank.setImageResource(R.drawable.icon_third);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        ivRank.setVisibility(View.INVISIBLE);
                        tvNorank.setVisibility(View.INVISIBLE);
                        tvRank2.setVisibility(View.VISIBLE);
                        tvRank2.setText(bean.getRank() + "");
                        break;
                    default:
                        ivRank.setVisibility(View.INVISIBLE);
                        tvRank2.setVisibility(View.INVISIBLE);
                        tvNorank.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        if (!found){
            ivRank.setVisibility(View.INVISIBLE);
            tvRank2.setVisibility(View.INVISIBLE);
            tvNorank.setVisibility(View.VISIBLE);
        }
    }


    private void bindView(View view) {
        rlRecyclerView = view.findViewById(R.id.rl_expend);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        ivBack = view.findViewById(R.id.dz_iv_back);
        ivRank = view.findViewById(R.id.iv_rank);
        tvRank2 = view.findViewById(R.id.tv_rank2);
        ivHeader = view.findViewById(R.id.dz_iv_header);
        tvName = view.findViewById(R.id.dz_tv_name);
        tvStar = view.findViewById(R.id.dz_tv_star);
        tvNorank = view.findViewById(R.id.tv_norank);

        // Only ivBack is registered, which is why onClick does not check the view id.
        ivBack.setOnClickListener(this);
    }



    /**
     * 销毁视图
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * 控件点击的所有事件都在这里处理
     */
    @Override
    public void onClick(View view) {

        // Any click reaching this listener pops the back stack.
        onBackPressed();

    }


}
