/*
 * Password reset screen driven by two server calls. On creation it picks a landscape or portrait
 * layout from MyApplication.isPad() and fills the phone field from UserProfileManger. The code
 * button checks the phone, posts it with type "1" to getCode, and on success starts a 60-second
 * countdown that blocks repeat requests. The submit button validates password, phone and code and
 * posts them to forgetPassword. A successful reset stores the phone and password, cancels the
 * countdown and closes the screen, and each request shows a loading view that onFinish hides.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.MyApplication;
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

public class ForgetPasswdActivity extends BaseActivity implements View.OnClickListener {

    private CountDownTimer mTimer;
    EditText etPhone;
    EditText etPassword;
    LinearLayout llPassWord;
    EditText etCode;
    TextView tvGetCode;
    LinearLayout llCode;
    TextView btSetPasswd;
    ImageView ivBack;
    private static final String TAG = "ForgetPasswdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_forgetpasswd);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_forgetpasswd_phone);
        }
        bindView();
        etPhone.setText(UserProfileManger.getInstance().getPhone());
    }

    private void bindView() {
        etPhone = findViewById(R.id.dz_et_phone);
        etPassword = findViewById(R.id.dz_et_password);
        llPassWord = findViewById(R.id.dz_ll_passWord);
        etCode = findViewById(R.id.dz_et_code);
        tvGetCode = findViewById(R.id.dz_tv_getCode);
        llCode = findViewById(R.id.dz_ll_code);
        btSetPasswd = findViewById(R.id.dz_bt_setPasswd);
        ivBack = findViewById(R.id.dz_iv_back);

        btSetPasswd.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    /**
     * Request body keys are mobile, password and code; a server-side rejection shows the returned
     * error message and keeps the screen open.
     */
    public void setPassword(String phone, String passwd, String code) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile",phone);
        map.put("password",passwd);
        map.put("code",code);

        RequestBody requestBody = setRequestBody(map);
        ApiStores service = ApiClient.retrofit().create(ApiStores.class);
        addSubscription(service.forgetPassword(requestBody), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()) {
                    toast("密码设置成功");
                    // The new credentials are saved locally and the countdown is stopped before
                    // finish, so the timer cannot touch the views of a closing screen.
                    UserProfileManger.getInstance().setuser(phone, passwd);
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    finish();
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
                hideLoading();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dz_bt_setPasswd) {
            // Checks run in the order password, phone, code, and only the first failing one is
            // reported.
            if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                toast("密码不能为空");
            } else {
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    toast("手机号不能为空");
                } else if (!etPhone.getText().toString().trim().contains("@") && etPhone.getText().toString().trim().length() != 11) {
                    toast("手机号格式有误");
                } else {
                    if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                        toast("验证码不能为空");
                    } else {
                        setPassword(etPhone.getText().toString().trim(), etPassword.getText().toString().trim(), etCode.getText().toString().trim());
                    }
                }
            }
        } else if (id == R.id.dz_tv_getCode) {
            //验证手机号
            if (checkPhone()) {
                String phone = etPhone.getText().toString().trim();
                // Type "1" is sent for every code request from this screen.
                getCode(phone, "1");
            }
        } else if (id == R.id.dz_iv_back) {
            finish();
        }
    }

    public void getCode(String phone, String type) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile",phone);
        map.put("type",type);
        RequestBody requestBody = setRequestBody(map);
        // The stored token is emptied before the request goes out and stays empty even if the
        // request fails.
        UserProfileManger.getInstance().setToken("");
        ApiStores service = ApiClient.retrofit().create(ApiStores.class);
        addSubscription(service.getCode(requestBody), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()) {
                    toast("获取验证码成功");
                    countDownTimer();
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
                hideLoading();
            }
        });
    }

    /**
     * 判断手机号是否合法
     */
    private boolean checkPhone() {
        // Same rule as the submit check: non-empty, and either containing "@" or 11 characters
        // long; a failure shows a toast and returns false.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号为空");
            return false;
        } else {
            if (phone.contains("@") || phone.length() == 11) {
                return true;
            }
            toast("手机号格式有误");
            return false;
        }
    }

    /**
     * Restarts the resend countdown, cancelling any running one so two timers never write to
     * tvGetCode at once.
     */
    private void countDownTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59999 ms left shows as 59; the button is kept
                // unclickable and recoloured on every tick.
                tvGetCode.setText(millisUntilFinished / 1000 + "s后获取");
                tvGetCode.setClickable(false);
                tvGetCode.setTextColor(getResources().getColor(R.color.login_code_color));
            }

            @Override
            public void onFinish() {
                Log.e(TAG,"倒计时结束");
                // Restores the label, clickability and normal colour so the user can ask for a new
                // code.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvGetCode.setText("获取验证码");
                        tvGetCode.setClickable(true);
                        tvGetCode.setTextColor(getResources().getColor(R.color.login_code_norml_color));
                    }
                });
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from updating tvGetCode after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }
}
