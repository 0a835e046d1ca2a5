/*
 * Opens the SDK's main screen for a logged-in user. pageTo unpacks login fields from a map,
 * pageToMain stores the token, id and phone in the user profile, and getConfig fetches server
 * config into static holders before opening an activity. When the login type is 1, a second
 * request checks whether a password is set and picks the activity from the answer. The caller's
 * IRouteLoading is started once before the first request and ended once after the last one.
 */
package com.priradex.kouyu.priradex_sdk.provider.launcher;

import android.content.Context;
import android.content.Intent;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.bean.AndroidVersion;
import com.priradex.kouyu.priradex_sdk.bean.CheckPasswd;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.config;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.SetPasswdActivity;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;
import com.priradex.kouyu.priradex_sdk.util.ToastUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DzLauncher {
    private static DzLauncher instance;

    public static DzLauncher getInstance() {

        if (null == instance) {
            instance = new DzLauncher();
        }
        return instance;
    }

    /**
     * Any route other than DzMainActivity does nothing and never touches loading. login_type and
     * userId must parse as integers, or Integer.valueOf throws before any request is sent.
     */
    public void pageTo(Context context, Route route, HashMap<String, String> hashMap, IRouteLoading loading) {
        if (route == Route.DzMainActivity) {
            String login_type=hashMap.get("login_type");
            String token_type = hashMap.get("token_type");
            String access_token = hashMap.get("access_token");
            String userId = hashMap.get("userId");
            String phone = hashMap.get("phone");

            pageToMain(context,login_type, token_type, access_token, userId, phone, loading);
        }
    }

    private void pageToMain(Context context,String loginType, String token_type, String access_token, String userId, String phone, IRouteLoading loading) {

        // The token is a plain concatenation with no separator, so token_type must carry any
        // space: "Bearer " plus "abc" gives "Bearer abc". The same string goes to both requests.
        UserProfileManger.getInstance().setToken(token_type+access_token);
        // Parsing happens before the config request, so a non-numeric userId throws
        // NumberFormatException and loading.start is never called.
        InClassInfo.studentId = Integer.valueOf(userId);
        UserProfileManger.getInstance().setId(userId);
        UserProfileManger.getInstance().setPhone(phone);

        getConfig(Integer.valueOf(loginType),token_type+access_token, loading, context);
    }

    /**
     * Calls loading.start(), fetches config into static holders, then routes by type: 0 opens
     * MainActivity, 1 checks the password first, and any other value opens nothing. loading.end()
     * is called from this request's onFinish, or from checkPassword's onFinish when the check runs.
     */
    private void getConfig(final int type, final String token, final IRouteLoading loading,final Context context) {
        loading.start();
        ApiCallback callback = new ApiCallback<config>() {
            // Set just before handing off to checkPassword, so this onFinish skips loading.end and
            // only checkPassword's onFinish ends it, keeping end to a single call.
            boolean checking;

            @Override
            public void onSuccess(config configModel) {

                if (configModel.isSuccess()) {

                    config.DataBean data = configModel.getData();
                    if (data != null) {
                        InClassInfo.enableHumanDetection = data.isEnableHumanDetection();
                        UserProfileManger.getInstance().setTalkTimeConfig(data.getTalkTime());

                        // getAndroid must return non-null here, or the handler throws before any
                        // activity opens.
                        AndroidVersion.latest_version = data.getAndroid().getLatestVersion();
                        AndroidVersion.update_info = data.getAndroid().getUpdateInfo();
                        AndroidVersion.url = data.getAndroid().getUrl();
                        InClassInfo.remoteAudio_volume=data.getRemoteAudio_volume();

                        // Offset of server time from local time, in the units DateUtil.getNowTime
                        // returns: a server value of 1000 and a local value of 990 give 10, which
                        // is positive when the server is ahead.
                        int nowtime = Integer.parseInt(DateUtil.getNowTime());
                        int servertime = data.getTs();
                        int difftime = servertime - nowtime;

                        LogUtil.w("MainActivity", "服务器返回的时间是:" + servertime + ",当前时间是:" + nowtime + ",时间差:" + (difftime));
                        InClassInfo.difftime=difftime;

                        UserProfileManger.getInstance().setTimeOffset(difftime);

                    }

                    // Routing runs even when data is null, as long as the response reports
                    // success.
                    if(type==0){
                        context.startActivity(new Intent(context, MainActivity.class));
                    }else if(type==1){
                        checking = true;
                        checkPassword(context,token,loading);

                    }



                } else {
                    // On an unsuccessful response, shows the server message and opens nothing;
                    // checking stays false, so onFinish ends loading.
                    ToastUtil.showToast(context, configModel.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(context, msg);
            }

            @Override
            public void onFinish() {
                unsubscribe();
                if (!checking) loading.end();
            }
        };
        ApiStores service = ApiClient.retrofit().create(ApiStores.class);
        // The request runs on the IO scheduler and the callbacks on the main thread, where toasts
        // and startActivity run.
        service.getConfig(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
    /**
     * Second step for login type 1: isSet 0 opens SetPasswdActivity, any other value opens
     * MainActivity, and a null data block or a failure opens nothing.
     */
    private void checkPassword(final Context context, String token, final IRouteLoading loading) {
        ApiCallback callback = new ApiCallback<CheckPasswd>() {
            @Override
            public void onSuccess(CheckPasswd model) {
                if (model.isSuccess()) {
                    CheckPasswd.DataBean data = model.getData();
                    if (data != null) {
                        int isSet = data.getIsSet();
                        if (isSet == 0) {//没有设置过密码

                            context.startActivity(new Intent(context, SetPasswdActivity.class));
                        } else {
                            context.startActivity(new Intent(context, MainActivity.class));

                        }
                    }

                } else {
                    ToastUtil.showToast(context, model.getErrorMsg());
                }

            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(context, msg);


            }

            @Override
            public void onFinish() {
                // Ends the loading started in getConfig, whether the check succeeded or not.
                loading.end();
            }
        };
        ApiStores apiService = ApiClient.retrofit().create(ApiStores.class);
        apiService.checkPassword(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
}
