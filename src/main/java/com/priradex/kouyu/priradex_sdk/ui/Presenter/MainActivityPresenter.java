/*
 * Loads the home screen's banner list and brand display settings, each from its own request with
 * no order between them. Brand settings are stored on the shared UserProfileManger and sent to the
 * view as a map keyed by position id. Banners reach the view only when there is at least one.
 * Failures are only logged.
 */
package com.priradex.kouyu.priradex_sdk.ui.Presenter;

import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.BannerList;
import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.view.MainActivityView;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.util.HashMap;

public class MainActivityPresenter extends BaseMvpPresenter<MainActivityView> {
    private static final String TAG = "MainActivityPresenter";
    /**
     * The constructor stores the activity that also serves as the view.
     */
    public MainActivity context;

    public MainActivityPresenter(MainActivity context) {
        super(context);
        this.context = context;
    }

    public void init() {
        getBannerList();
        getBrandLeakage();
    }

       //拉取品牌配置
    public void getBrandLeakage(){
        // The request goes to a full URL built from Constant.getListUrl() plus this path, not to
        // the API client's usual base.
        String url = Constant.getListUrl()+"act/p/activity/brandShow/list";

        // Fixed terminal type sent with the request.
        String terminalType = "pad";
        addSubscription(apiStores.getBrandLeakage(url, UserProfileManger.getInstance().getToken(), terminalType), new ApiCallback<BrandLeakage>() {
            @Override
            public void onSuccess(BrandLeakage model) {
                // The whole answer is stored before the null checks below, so a null model is
                // stored too.
                UserProfileManger.getInstance().setBrandLeakage(model);
                 // Items are keyed by their position id as a string. Two items with the same id
                 // leave only the later one.
                 HashMap<String, BrandLeakage.DataBean> mp = new HashMap<String, BrandLeakage.DataBean>();
                 if(model !=null && model.getData() !=null){
                     for(BrandLeakage.DataBean item :model.getData()){
                          mp.put(String.valueOf(item.getPositionId()),item);
                     }
                  }
                 // The map is always sent, and it is empty when the answer carries no data.
                 mvpView.getBrandLeakageSuccess(mp);
                LogUtil.i(TAG, "获取品牌漏出配置成功");
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.i(TAG, "获取品牌漏出配置失败");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void getBannerList() {
        addSubscription(apiStores.getBannerList(3,3), new ApiCallback<BannerList>() {
            @Override
            public void onSuccess(BannerList model) {
                if(model.isSuccess()){
                    // An empty banner list is not sent to the view.
                    if(model.getData().size()!=0){
                        mvpView.onBannerListGot(model);
                    }
                    LogUtil.w(TAG, "enterClass回调成功");
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.w(TAG, "enterClass:onFailure");
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
