/*
 * Settings screen that routes taps to other screens and keeps two settings in sync. The
 * change-password and lock rows swap a new fragment into fragment_content on the back stack. The
 * three policy rows start PolicyActivity with type 1, 2 or 3. The eye-protection switch is seeded
 * from UserProfileManger, writes each change back and starts or cancels the shared
 * CountDownTimerManger. The lock label reflects InClassInfo.isOpen; because the view is rebuilt
 * when the back stack returns here, initdata reads the flag again after LockFragment changes it.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.ui.activity.PolicyActivity;
import com.priradex.kouyu.priradex_sdk.util.CountDownTimerManger;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

public class SetUpFragment extends BaseFragment implements View.OnClickListener {
    ImageView ivBack;
    ImageView ivChangePswd;
    ConstraintLayout clChangePswd;
    ImageView ivXieyi;
    ConstraintLayout clXieyi;
    ImageView ivPrivacyPolicy;
    ConstraintLayout clPrivacyPolicy;
    ImageView ivCancelAccount;
    ConstraintLayout clCancelAccount;
    Switch sitchEyes;
    TextView tvLock;
    ConstraintLayout clLock;
    ImageView ivLock;
    TextView tvVersion;
    /**
     * Reassigned on every policy click, so it holds only the intent last started.
     */
    public Intent webintent;
    private static final String TAG = "SetUpFragment";


    private void bindView(View view) {
        ivBack = view.findViewById(R.id.dz_iv_back);
        ivChangePswd = view.findViewById(R.id.iv_changePswd);
        clChangePswd = view.findViewById(R.id.cl_changePswd);
        ivXieyi = view.findViewById(R.id.iv_xieyi);
        clXieyi = view.findViewById(R.id.cl_xieyi);
        ivPrivacyPolicy = view.findViewById(R.id.iv_privacyPolicy);
        clPrivacyPolicy = view.findViewById(R.id.cl_privacyPolicy);
        ivCancelAccount = view.findViewById(R.id.iv_cancelAccount);
        clCancelAccount = view.findViewById(R.id.cl_cancelAccount);
        sitchEyes = view.findViewById(R.id.sitch_eyes);
        tvLock = view.findViewById(R.id.tv_lock);
        clLock = view.findViewById(R.id.cl_lock);
        ivLock = view.findViewById(R.id.iv_lock);
        tvVersion = view.findViewById(R.id.tv_version);

        // Each row has an icon and a container that both use this listener; onClick treats the
        // pair as one target. The switch gets its own listener in initdata.
        ivBack.setOnClickListener(this);
        ivChangePswd.setOnClickListener(this);
        clChangePswd.setOnClickListener(this);
        ivXieyi.setOnClickListener(this);
        clXieyi.setOnClickListener(this);
        ivPrivacyPolicy.setOnClickListener(this);
        clPrivacyPolicy.setOnClickListener(this);
        ivCancelAccount.setOnClickListener(this);
        clCancelAccount.setOnClickListener(this);
        clLock.setOnClickListener(this);
        ivLock.setOnClickListener(this);
    // Called here because tvVersion is bound just above.
    setTvVersion();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);
        bindView(view);
        LogUtil.e(TAG, TAG + ":onCreateView");

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initdata();
    }

    private void initdata() {
        LogUtil.e(TAG, TAG + ":initdata");
        // The saved value is applied before the listener is attached, so seeding the switch does
        // not write the setting back or touch the timer.
        sitchEyes.setChecked(UserProfileManger.getInstance().getIsEye());
        if (InClassInfo.isOpen){
            tvLock.setText("开启");
        }else {
            tvLock.setText("未开启");
        }
        sitchEyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.w(TAG, "护眼模式:" + isChecked);
                // The new state is saved first, then the timer follows it: off cancels it, on
                // starts it.
                UserProfileManger.getInstance().setIsEye(isChecked);
                if (!isChecked) {
                    CountDownTimerManger.getInstance().cancel();
                } else {
                    CountDownTimerManger.getInstance().start();
                }
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * 销毁视图
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }

    /**
     * 控件点击的所有事件都在这里处理
     */
    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.dz_iv_back) {
            onBackPressed();
        } else if (nId==R.id.iv_changePswd||nId==R.id.cl_changePswd) {
            setFragment(new ChangePswdFragment());
        } else if (nId==R.id.iv_xieyi||nId==R.id.cl_xieyi) {
            //用户协议
            webintent = new Intent(getActivity(),PolicyActivity.class);
            // All three policy rows send ORIENTATION 1 and differ only in type (1 here, 2 and 3
            // below).
            webintent.putExtra("ORIENTATION", 1);
            webintent.putExtra("type",1);
            startActivity(webintent);
        } else if (nId==R.id.iv_privacyPolicy||nId==R.id.cl_privacyPolicy) {
            //隐私协议
            webintent = new Intent(getActivity(),PolicyActivity.class);
            webintent.putExtra("ORIENTATION", 1);
            webintent.putExtra("type",2);
            startActivity(webintent);
        } else if (nId==R.id.iv_cancelAccount||nId==R.id.cl_cancelAccount) {
            //注销协议
            webintent = new Intent(getActivity(),PolicyActivity.class);
            webintent.putExtra("ORIENTATION", 1);
            webintent.putExtra("type",3);
            startActivity(webintent);
        } else if (nId==R.id.cl_lock||nId==R.id.iv_lock) {
            setFragment(new LockFragment());
        }

    }



    public void setFragment(Fragment fragment) {
        // addToBackStack(null) lets onBackPressed in the pushed fragment pop back to this screen,
        // which recreates this view and runs initdata again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void setTvVersion() {
        try {
            // Looks up the app's own package; if the lookup throws, the trace is printed and
            // tvVersion keeps its layout text.
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
