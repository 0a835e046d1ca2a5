/*
 * Prepares the live-class activity. init starts two requests side by side: one marks the user as
 * entered in the class, and one fetches an Agora token. The class-entry request uses the class id
 * from the static InClassInfo. The token request uses the channel and uid passed in. Only the
 * token request affects the view, through its loading indicator, token handoff and error reports.
 * The class-entry result is only logged.
 */
package com.priradex.kouyu.priradex_sdk.ui.Presenter;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.AgoraInfo;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;
import com.priradex.kouyu.priradex_sdk.ui.view.AgoraView;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class TeachClassPresenter extends BaseMvpPresenter<AgoraView> {
    private static final String TAG = "TeachClassPresenter";

    public TeachClassPresenter(TeachClassActivity activity) {
        super(activity);
    }

    /**
     * The two requests are not chained, so the token can arrive whether or not the class entry
     * succeeded.
     */
    public void init(int classId, int userId) {
        enterClass();
        getToken(classId, userId);
    }


    /**
     * 进入课堂
     */
    public void enterClass() {
        // A single attempt with no retry. Its result is logged and never shown to the view.
        addSubscription(apiStores.enterClass(UserProfileManger.getInstance().getToken(), InClassInfo.classId), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO model) {

                if(model.isSuccess()){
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

    /**
     * 获取声网token
     *
     * @param classId
     * @param userId
     */
    public void getToken(int classId, int userId) {
        mvpView.showLoading();
        // The body carries the class id as "channel" and the user id as "uid". setRequestBody
        // turns the map into the request body.
        Map map = new HashMap();
        map.put("channel", classId);
        map.put("uid", userId);
        RequestBody requestBody = setRequestBody(map);
        addSubscription(apiStores.getAgoraToken(UserProfileManger.getInstance().getToken(), requestBody), new ApiCallback<AgoraInfo>() {
            @Override
            public void onSuccess(AgoraInfo model) {
                // The view gets the Agora token only on success with data. A refusal leaves as a
                // failed request does, with the server's message in place of the generic one.
                if(model.isSuccess()){
                    AgoraInfo.DataBean dataBean = model.getData();
                    // A successful answer with no data delivers no token and reports no error.
                    if(dataBean != null){
                        mvpView.onTokenGot(dataBean);
                    }
                }else {
                    mvpView.onNetworkError();
                    mvpView.toast(model.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                mvpView.onNetworkError();
            }

            @Override
            public void onFinish() {
                // Balances the showLoading at the start of getToken, whatever the outcome.
                mvpView.hideLoading();
            }
        });

    }
}
