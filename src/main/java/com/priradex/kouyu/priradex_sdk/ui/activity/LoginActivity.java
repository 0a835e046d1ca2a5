/*
 * Runs the login screen. It picks a landscape or portrait layout, binds the views, asks for
 * runtime permissions and fills in the stored phone and password. The login button checks the
 * phone field, then login sends either the password or the SMS code. On success the token is
 * stored and getConfig uses it to load settings and record the server clock offset. It then opens
 * the main screen, or, after a code login, goes through checkPassword to either password setup or
 * the main screen. The codeLogin flag decides which inputs are sent, and mTimer blocks repeated
 * code requests for sixty seconds.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.AndroidVersion;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.CheckPasswd;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.LoginInfo;
import com.priradex.kouyu.priradex_sdk.bean.config;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.ui.dialog.HeGuiDialog;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * The helpers toast, showLoading, hideLoading, setRequestBody and addSubscription are not defined
 * here and come from BaseActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText etPhone;
    EditText etPassword;
    TextView btLogin;
    Guideline guideline1;
    TextView loginCode;
    LinearLayout llPassWord;
    EditText etCode;
    TextView tvGetCode;
    LinearLayout llCode;
    TextView tvNologin;
    TextView tvForget;
    LinearLayout llMain;
    View view;
    TextView tvXieyi;
    TextView tvYinsi;
    /**
     * Picks which inputs the login button sends: false sends the password with type 0, true sends
     * the SMS code with type 1; only the mode switch button flips it.
     */
    private boolean codeLogin = false;
    private static final String TAG = "LoginActivity";

    /**
     * Requested together in requestPermission on every onCreate; the library reports the granted
     * and denied subsets separately.
     */
    public static final String[] Permissions = new String[]{Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA, Permission.READ_PHONE_STATE,
            Permission.RECORD_AUDIO};
    /**
     * Holds the running resend countdown so that a new code request and onDestroy can cancel it;
     * it stays null until the first accepted code request.
     */
    private CountDownTimer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pad and phone layouts must both contain every id that bindView looks up, since each
        // result gets a listener or a value with no null check.
        if (MyApplication.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_login);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_login_phone);
        }
        // Views must be bound before the prefill below writes into etPhone and etPassword.
        bindView();
        requestPermission();
        // Fills in whatever setuser last saved in the profile, so a password login can be repeated
        // with one tap.
        etPhone.setText(UserProfileManger.getInstance().getPhone());
        etPassword.setText(UserProfileManger.getInstance().getPasswd());

        // The dialog is shown only while the profile reports a first login; nothing in this
        // activity clears that flag.
        if (UserProfileManger.getInstance().getIsFirstLogin()) {
            HeGuiDialog dialog = new HeGuiDialog(this);
            dialog.show();
        }

    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        // No presenter is used; every request is made directly from this activity through
        // addSubscription.
        return null;
    }

    private void bindView() {
        etPhone = findViewById(R.id.dz_et_phone);
        etPassword = findViewById(R.id.dz_et_password);
        btLogin = findViewById(R.id.dz_bt_login);
        guideline1 = findViewById(R.id.dz_guideline1);
        loginCode = findViewById(R.id.dz_login_code);
        llPassWord = findViewById(R.id.dz_ll_passWord);
        etCode = findViewById(R.id.dz_et_code);
        tvGetCode = findViewById(R.id.dz_tv_getCode);
        llCode = findViewById(R.id.dz_ll_code);
        tvNologin = findViewById(R.id.dz_tv_nologin);
        tvForget = findViewById(R.id.dz_tv_forget);
        llMain = findViewById(R.id.dz_ll_main);
        view = findViewById(R.id.dz_view);
        tvXieyi = findViewById(R.id.dz_tv_xieyi);
        tvYinsi = findViewById(R.id.dz_tv_yinsi);

        guideline1.setOnClickListener(this);
        etPhone.setOnClickListener(this);
        etPassword.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        loginCode.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvXieyi.setOnClickListener(this);
        tvYinsi.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Branches on the view id; clicks on the guideline and the input fields match no branch
        // and do nothing.
        int id = view.getId();
        if (id == R.id.dz_bt_login) {
            if (!checkPhone()) {
                return;
            }
            /**
             *
             *  0 密码登录
             *  1 验证码登录
             */
            if (!codeLogin) {
                // Password mode passes a null code, so the request map holds a null smsCode next
                // to the credentials.
                login(etPhone.getText().toString().trim(), null, etPassword.getText().toString().trim(), 0);

            } else {
                // Code mode passes a null password; login relies on that null to decide whether to
                // overwrite the stored credentials.
                login(etPhone.getText().toString().trim(), etCode.getText().toString().trim(), null, 1);

            }


        } else if (id == R.id.dz_login_code) {
            // Each tap flips the mode and swaps the visible input row to match.
            codeLogin = !codeLogin;
            if (codeLogin) {
                setCodeView();
            } else {
                setPasswordView();
            }

        } else if (id == R.id.dz_tv_getCode) {
            if (checkPhone()) {
                // The code type is sent as null; the button stays tappable until the server
                // accepts the request and the countdown starts.
                getCode(etPhone.getText().toString().trim(), null);
            }
        } else if (id == R.id.dz_tv_forget) {
            Intent intent = new Intent(this, ForgetPasswdActivity.class);
            startActivity(intent);

        } else if (id == R.id.dz_tv_xieyi) {
            Intent xieyiIntent = new Intent(this, PolicyActivity.class);
            // Type 1 and type 2 select the two policy pages, and ORIENTATION is 1 on a pad and 2
            // on a phone, matching the landscape and portrait choice in onCreate.
            xieyiIntent.putExtra("type", 1);
            if (MyApplication.isPad()) {
                xieyiIntent.putExtra("ORIENTATION", 1);
            } else {
                xieyiIntent.putExtra("ORIENTATION", 2);
            }
            startActivity(xieyiIntent);
        } else if (id == R.id.dz_tv_yinsi) {
            Intent yinsiIntent = new Intent(this, PolicyActivity.class);
            yinsiIntent.putExtra("type", 2);
            if (MyApplication.isPad()) {
                yinsiIntent.putExtra("ORIENTATION", 1);
            } else {
                yinsiIntent.putExtra("ORIENTATION", 2);
            }
            startActivity(yinsiIntent);
        }
    }

    /**
     * Any non-empty value that contains @ is accepted with no further check; otherwise the trimmed
     * text must be exactly 11 characters long, so an 11-character entry passes and a 10-character
     * one fails. The characters themselves are not checked to be digits.
     */
    private boolean checkPhone() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号为空");
            LogUtil.e(TAG, "phone is null");
            return false;
        }
        if (!phone.contains("@")) {
            if (phone.length() != 11) {
                toast("手机号格式有误");
                LogUtil.e(TAG, "phone format is error");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param type
     */
    public void getCode(String phone, String type) {
        // The loading indicator shown here is hidden in the callback's onFinish, whichever way the
        // request ends.
        showLoading();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", phone);
        map.put("type", type);
        RequestBody requestBody = setRequestBody(map);
        //获取验证码还没有拿到token  此时依然需要传""
        UserProfileManger.getInstance().setToken("");
        // Clearing the token just above also drops any token saved by an earlier login before this
        // request goes out.
        addSubscription(ApiClient.retrofit().create(ApiStores.class)
                .getCode(requestBody), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO basePOJO) {
                // A response can arrive and still carry a server rejection; its message is shown
                // and no countdown starts.
                if (basePOJO.isSuccess()) {
                    toast("获取验证码成功");
                    // The countdown starts only after the server confirms, so a failed request
                    // leaves the button enabled for an immediate retry.
                    countDownTimer();
                } else {
                    toast(basePOJO.getErrorMsg());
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
     * @param phone    手机号
     * @param code     短信验证码
     * @param passWord 密码
     * @param type     登录方式 0 密码登录 1 验证码登录
     */
    public void login(final String phone, String code, final String passWord, final int type) {
        showLoading();
        Map<String, Object> map = new HashMap<String, Object>();
        // The principal carries whatever checkPhone accepted, either an 11-character phone or an
        // account containing @.
        map.put("principal", phone);
        map.put("smsCode", code);
        map.put("credentials", passWord);
        RequestBody requestBody = setRequestBody(map);
        addSubscription(ApiClient.retrofit().create(ApiStores.class)
                .login(requestBody), new ApiCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo userInfo) {
                if (userInfo.isSuccess()) {
                    LoginInfo.DataBean data = userInfo.getData();
                    if (data != null) {
                        //获取到token进行保存
                        String fastToken = data.getToken_type() + data.getAccess_token();
                        // The stored token is the type and the access token joined with no
                        // separator, e.g. "Bearer" and "abc" give "Bearerabc"; the same string is
                        // passed on to getConfig.
                        UserProfileManger.getInstance().setToken(fastToken);
                        // The user id is kept both in the static InClassInfo field and as a string
                        // in the profile.
                        InClassInfo.studentId = data.getUserId();
                        UserProfileManger.getInstance().setId(String.valueOf(data.getUserId()));
                        // A code login keeps the password remembered for the same phone.
                        if (passWord != null || !phone.equals(UserProfileManger.getInstance().getPhone()))
                            UserProfileManger.getInstance().setuser(phone, passWord);
                        // The login type is passed on so getConfig can choose the next screen;
                        // when data is null nothing further happens and the user stays on this
                        // screen.
                        getConfig(type, fastToken);
                    }
                } else {
                    toast(userInfo.getErrorMsg());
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

    private void setPasswordView() {
        llPassWord.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden row's space, so swapping between the rows
        // does not shift the layout.
        llCode.setVisibility(View.INVISIBLE);
        tvNologin.setVisibility(View.GONE);
        tvForget.setVisibility(View.VISIBLE);
        loginCode.setText("验证码登录");

    }

    private void setCodeView() {
        llPassWord.setVisibility(View.INVISIBLE);
        llCode.setVisibility(View.VISIBLE);
        // tvNologin is visible only in code mode; bindView gives it no click listener.
        tvNologin.setVisibility(View.VISIBLE);
        tvForget.setVisibility(View.GONE);
        loginCode.setText("密码登录");

    }


    /**
     * 根据登录状态
     * 获取配置
     *
     * @param type 0 密码登录 1 验证码登录
     */
    public void getConfig(int type, String token) {
        // The token is passed in directly because login has only just obtained and stored it.
        showLoading();
        addSubscription(ApiClient.retrofit().create(ApiStores.class)
                .getConfig(token), new ApiCallback<config>() {
            @Override
            public void onSuccess(config configInfo) {
                if (configInfo.isSuccess()) {
                    config.DataBean dataBean = configInfo.getData();
                    if (dataBean != null) {
                        // Server settings are copied into static fields and the profile before any
                        // screen is opened, so the next activity can read them.
                        InClassInfo.enableHumanDetection = dataBean.isEnableHumanDetection();
                        UserProfileManger.getInstance().setTalkTimeConfig(dataBean.getTalkTime());
                        AndroidVersion.latest_version = dataBean.getAndroid().getLatestVersion();
                        AndroidVersion.update_info = dataBean.getAndroid().getUpdateInfo();
                        AndroidVersion.url = dataBean.getAndroid().getUrl();
                        InClassInfo.remoteAudio_volume = dataBean.getRemoteAudio_volume();

                        //计算时间差
                        int localTs = Integer.parseInt(DateUtil.getNowTime());
                        // The offset is the server value minus the local value, e.g. a server
                        // value of 1000 and a local value of 990 give 10. It is stored in both
                        // InClassInfo and the profile.
                        int serverTs = dataBean.getTs();
                        int difftime = serverTs - localTs;
                        LogUtil.w("MainActivity", "服务器返回的时间是:" + serverTs + ",当前时间是:" + localTs + ",时间差:" + difftime);
                        InClassInfo.difftime = difftime;
                        UserProfileManger.getInstance().setTimeOffset(difftime);
                    }
                    // Routing happens whenever the response succeeds, even if data was null; any
                    // type other than 0 or 1 only shows the success toast. This activity is not
                    // finished, so it stays on the back stack.
                    if (type == 0) {//密码登录直接跳转主页
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else if (type == 1) {//验证码登录 检验密码是否设置
                        checkPassword(token);
                    }
                    // The success toast is shown before checkPassword's reply arrives, so it comes
                    // ahead of the password status toast.
                    toast("登录成功");
                } else {
                    toast(configInfo.getErrorMsg());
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
     * 验证码登录后检验是否设置过密码
     *
     * @param token
     */
    public void checkPassword(String token) {
        // No loading indicator is shown for this step, and its onFinish does nothing.
        addSubscription(ApiClient.retrofit().create(ApiStores.class)
                .checkPassword(token), new ApiCallback<CheckPasswd>() {
            @Override
            public void onSuccess(CheckPasswd passwd) {

                if (passwd.isSuccess()) {
                    CheckPasswd.DataBean data = passwd.getData();
                    if (data != null) {
                        // An isSet value of 0 means no password has been set and opens
                        // SetPasswdActivity; any other value opens MainActivity. A null data
                        // object leaves the user on this screen.
                        if (data.getIsSet() == 0) {//未设置密码 跳转设置密码
                            toast("未设置密码");
                            Intent intent = new Intent(LoginActivity.this, SetPasswdActivity.class);
                            startActivity(intent);
                        } else {
                            toast("已设置密码");
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    toast(passwd.getErrorMsg());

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


    /**
     * 验证码倒计时
     */
    private void countDownTimer() {
        //先将上次的定时器清 再创建
        if (mTimer != null) {
            // Cancelling first stops two timers from writing to tvGetCode at once when a code is
            // requested again.
            mTimer.cancel();
        }
        // Sixty seconds in one-second steps. Integer division drops the remainder, so 59999 ms
        // left shows "59s", and each tick keeps the button unclickable and greyed.
        mTimer = new CountDownTimer(60000, 1000) {

            /** 每隔一秒回调一次onTick()方法 */

            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "s后获取");
                tvGetCode.setClickable(false);
                tvGetCode.setTextColor(getResources().getColor(R.color.login_code_color));
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "倒计时结束");
                // Resets the label, re-enables clicks and restores the normal colour, so another
                // code can be requested.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvGetCode.setText("获取验证码");
                        tvGetCode.setClickable(true);
                        tvGetCode.setTextColor(getResources().getColor(R.color.login_code_norml_color));
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from touching the views of an activity that is being
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    //获取权限
    public void requestPermission() {
        // Outcomes are only reported here: a partial grant shows a toast and a permanent denial
        // opens the app's system settings page. The login screen stays usable in every case.
        XXPermissions.with(this)
                .permission(Permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // all is true only when every entry of Permissions was granted.
                        if (all) {
                            LogUtil.w(TAG, "获取权限成功");
                        } else {
                            toast("获取权限成功，部分权限未正常授予");
                            LogUtil.w(TAG, "部分权限未正常授予");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            toast("被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(LoginActivity.this);
                        } else {
                            toast("获取权限失败");
                        }
                    }
                });

    }
}
