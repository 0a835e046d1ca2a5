/*
 * Lets the user set a new password. The phone field is filled from UserProfileManger and locked,
 * and the two password fields are checked when the button is clicked. A matching pair is sent
 * through ApiStores.setPassword with the stored token. A success response saves the new password
 * in UserProfileManger, opens MainActivity and finishes this screen; any other result only shows a
 * toast.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class SetPasswdActivity extends BaseActivity implements View.OnClickListener {

    EditText etPhone, etPassword, etConfirmPass;
    TextView bt_setPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpasswd);
        // bindView must run before the field calls below, since etPhone stays null until
        // findViewById assigns it.
        bindView();
        etPhone.setText(UserProfileManger.getInstance().getPhone());
        setEdittext() ;
    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        // No presenter is used here; the request is made directly in setPassword.
        return null;
    }

    private void bindView() {
        etPhone = findViewById(R.id.dz_et_phone);
        etPassword = findViewById(R.id.dz_et_password);
        etConfirmPass = findViewById(R.id.dz_et_confirmPass);
        bt_setPasswd = findViewById(R.id.dz_bt_setPasswd);
        bt_setPasswd.setOnClickListener(this);
    }

    /**
     * Shows the loading indicator and builds a two-key map (newPass, confirmPass) that
     * setRequestBody turns into the request body. It then subscribes the call through
     * addSubscription, and the callback's onFinish hides the indicator again.
     */
    public void setPassword(String newPass, String confirmPass) {
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("newPass", newPass);
        params.put("confirmPass", confirmPass);
        RequestBody requestBody = setRequestBody(params);

        addSubscription(ApiClient.retrofit().create(ApiStores.class).setPassword(UserProfileManger.getInstance().getToken(), requestBody), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()) {
                    toast("密码设置成功");
                    // The password is stored only on a success response, so a rejected request
                    // leaves the saved password unchanged.
                    UserProfileManger.getInstance().setPasswd(newPass);
                    startActivity(new Intent(SetPasswdActivity.this, MainActivity.class));
                    SetPasswdActivity.this.finish();
                } else {
                    // A response that arrives but reports failure shows the server's own error
                    // message.
                    toast(model.getErrorMsg());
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dz_bt_setPasswd) {
            // Both fields are compared after trim(), so "abc " and "abc" count as equal and "abc"
            // is sent. A field holding only spaces counts as empty.
            if (!TextUtils.isEmpty(etPassword.getText().toString().trim()) && !TextUtils.isEmpty(etConfirmPass.getText().toString().trim())) {
                if (!etPassword.getText().toString().trim().equals(etConfirmPass.getText().toString().trim())) {
                    toast("密码不一致");
                } else {
                    // The trimmed password is passed for both arguments, which are equal at this
                    // point.
                    setPassword(etPassword.getText().toString().trim(), etPassword.getText().toString().trim());
                }
            } else {
                toast("密码不能为空");
            }
        }

    }

    /**
     * Clearing the key listener and turning off focus and clicks makes etPhone display-only;
     * setText still works on it afterwards.
     */
    public void setEdittext() {
        etPhone.setFocusableInTouchMode(false);
        etPhone.setKeyListener(null);
        etPhone.setClickable(false);
        etPhone.setFocusable(false);

    }

}
