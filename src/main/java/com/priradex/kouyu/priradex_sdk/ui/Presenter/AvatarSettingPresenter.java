/*
 * Uploads an image file as the user's avatar and hands the saved result to the view. The file
 * becomes a multipart form part named "avatar" and is sent with the stored user token. Only an
 * answer marked successful reaches the view, through setData. A failed request leaves the view
 * unchanged.
 */
package com.priradex.kouyu.priradex_sdk.ui.Presenter;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.AvatarPOJO;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.ui.view.AvatarSettingView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AvatarSettingPresenter extends BaseMvpPresenter<AvatarSettingView> {
    public AvatarSettingPresenter(AvatarSettingView view) {
        super(view);
    }

    /**
     * 提交头像
     * @param file
     */
    public void uploadAvatar(File file) {
        // The part is labelled with the generic multipart type, so the server gets no image format
        // from it. The part keeps the file's own name as its filename.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);

        addSubscription(apiStores.uploadAvatar(UserProfileManger.getInstance().getToken(), body), new ApiCallback<AvatarPOJO>() {
            @Override
            public void onSuccess(AvatarPOJO model) {
                // An answer the server marks unsuccessful is dropped without telling the view.
                if(model.isSuccess()){
                    mvpView.setData(model.data);
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
