/*
 * Shows the signed-in user's class-hour spending records in a list with pull-to-refresh.
 * onCreateView inflates and wires the views, then onViewCreated starts the first load and connects
 * the refresh gesture to the same getInfo call, so every load goes through one request path.
 * getInfo swaps the RecyclerView's adapter by outcome: the shared ExpendHourAdpater when there are
 * records, a NotLessonAdapter for an empty or unsuccessful reply, and a NoNetworkAdapter when the
 * request fails. The back icon and the back key both pop the fragment back stack.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.ExpenseLesson;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.ui.adapter.ExpendHourAdpater;
import com.priradex.kouyu.priradex_sdk.ui.adapter.NoNetworkAdapter;
import com.priradex.kouyu.priradex_sdk.ui.adapter.NotLessonAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 课时
 */
public class LessonHourFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LessonHourFragment";
    ImageView ivBack;
    SmartRefreshLayout swipeLayout;
    RecyclerView rlRecyclerView;


    /**
     * Created once per view in initRecycleView. getInfo attaches it again because an earlier empty
     * or failed load may have replaced it with a placeholder adapter.
     */
    private ExpendHourAdpater adpater;

    public LessonHourFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lessonhour, container, false);

        // bindView must run before initRecycleView, because that method sets the layout manager
        // and adapter on the rlRecyclerView that bindView looks up.
        bindView(view);
        initRecycleView(view);
        return view;
    }

    private void bindView(View view) {
        rlRecyclerView = view.findViewById(R.id.rl_expend);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        ivBack = view.findViewById(R.id.dz_iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads once when the view is created. Later loads come only from the pull-to-refresh
        // listener registered next.
        getInfo();
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getInfo();
            }
        });

    }




    private void initRecycleView(View view) {
        adpater = new ExpendHourAdpater();
        rlRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlRecyclerView.setAdapter(adpater);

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
        // There is no presenter. getInfo sends its request directly through ApiStores.
        return null;
    }


    public void getInfo() {
        showLoading();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        // Sends the stored token with the fixed arguments 1 and 100. The reply is routed to one of
        // the three callbacks below.
        addSubscription(apiStores.expenseHour(UserProfileManger.getInstance().getToken(), 1, 100), new ApiCallback<ExpenseLesson>() {
            @Override
            public void onSuccess(ExpenseLesson data) {
                if (data.isSuccess()) {
                    ExpenseLesson.DataBean dataBean = data.getData();
                    // An empty records list shows the NotLessonAdapter placeholder instead of an
                    // empty list.
                    if (dataBean.getRecords().size() != 0) {
                        // Attaches the record adapter again before filling it, which undoes a
                        // placeholder left by an earlier empty or failed load. setNewData then
                        // gives it this load's records.
                        rlRecyclerView.setAdapter(adpater);
                        adpater.setNewData(dataBean.getRecords());
                    } else {
                        rlRecyclerView.setAdapter(new NotLessonAdapter());
                    }
                }else {
                    // A reply that is not successful shows its error message as a toast, and the
                    // list falls back to the no-lesson placeholder.
                    toast(data.getErrorMsg());
                    rlRecyclerView.setAdapter(new NotLessonAdapter());
                }
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
                // When the request itself fails, as opposed to an unsuccessful reply, the list
                // shows the no-network placeholder.
                rlRecyclerView.setAdapter(new NoNetworkAdapter());
            }

            @Override
            public void onFinish() {
                // The loading indicator started by showLoading and the refresh spinner are both
                // ended here, not in onSuccess or onFailure. That keeps the cleanup in one place
                // for both kinds of load.
                hideLoading();
                swipeLayout.finishRefresh();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Removes this fragment from the activity back stack. Returning true reports the back
        // press as handled.
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back icon reuses onBackPressed, so both ways out leave the screen the same way.
        if (id == R.id.dz_iv_back) {
            onBackPressed();

        }
    }

}
