/*
 * Lets a signed-in user change their password: the change button first validates the three text
 * fields locally, then posts the old password, new password and confirmation with the stored token
 * through ApiClient. The loading indicator is shown before the request and hidden in the
 * callback's onFinish. A successful server reply pops this screen off the back stack, while a
 * server rejection or a failed request is shown as a toast and leaves the user on the form.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ChangePswdFragment extends BaseFragment implements View.OnClickListener {
    ImageView ivBack;
    EditText etOldPswd;
    EditText etNewpaswd;
    EditText etNewpaswd2;
    Button bt_change;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changepswd, container, false);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        ivBack = view.findViewById(R.id.dz_iv_back);
        etOldPswd = view.findViewById(R.id.et_old_pswd);
        etNewpaswd = view.findViewById(R.id.et_newpaswd);
        etNewpaswd2 = view.findViewById(R.id.et_newpaswd2);
        bt_change = view.findViewById(R.id.bt_change);
        ivBack.setOnClickListener(this);
        bt_change.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the screen underneath again by popping the back stack; also reused after a successful
     * change.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dz_iv_back) {
            onBackPressed();
        }else if (id == R.id.bt_change) {
            if (!checkpassword()) {
                return;
            }
            updatePassword(etOldPswd.getText().toString().trim(),etNewpaswd.getText().toString().trim(),etNewpaswd2.getText().toString().trim());
        }
    }
    /**
     * All three values are sent, including the confirmation, and setRequestBody from the base
     * class turns the map into the request body.
     */
    public void updatePassword(String oldPass,String newPass,String confirmPass) {
        showLoading();
        Map params = new HashMap();
        params.put("oldPass",oldPass);
        params.put("newPass",newPass);
        params.put("confirmPass",confirmPass);
        RequestBody body = setRequestBody(params);
        addSubscription(ApiClient.retrofit().create(ApiStores.class).updatePassword(UserProfileManger.getInstance().getToken(), body), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO basePOJO) {
                // isSuccess separates a server-side rejection, which shows the server's errorMsg,
                // from a failed call, which shows the message passed to onFailure.
                if (basePOJO.isSuccess()) {
                    toast("密码更新成功");
                    onBackPressed();
                }else  toast(basePOJO.getErrorMsg());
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
     * Returns true only when all three trimmed fields are non-empty and both new entries match;
     * for example "abc" and "abc " pass because trimming removes the space. An empty field toasts
     * that the password cannot be empty, and a mismatch toasts that the two entries differ.
     */
    private boolean checkpassword() {
        if (!TextUtils.isEmpty(etOldPswd.getText().toString().trim()) &&
                !TextUtils.isEmpty(etNewpaswd.getText().toString().trim()) &&
                !TextUtils.isEmpty(etNewpaswd2.getText().toString().trim())) {
            if (!etNewpaswd.getText().toString().trim().equals(etNewpaswd2.getText().toString().trim())) {
                toast("两次密码输入不一致");
                return false;
            } else {
                return true;
            }
        } else {
            toast("密码不能为空");
            return false;
        }

    }
    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }
}
