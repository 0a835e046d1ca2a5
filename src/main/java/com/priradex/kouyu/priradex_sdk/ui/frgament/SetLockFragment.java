/*
 * Collects a four-digit parental-lock PIN and, depending on InClassInfo.isOpen when the view is
 * created, either verifies it and then turns the lock off, or sets it and turns the lock on. A
 * TextWatcher on etCode copies each typed character into one of the cells tv1–tv4. It compares the
 * new length with lastLength to tell typing from deleting. When the fourth character arrives,
 * lock-on mode hides the keyboard and calls checkLock, whose accepted result leads to closeLock;
 * lock-off mode calls openLock. A successful change updates InClassInfo.isOpen and pops the back
 * stack.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class SetLockFragment extends BaseFragment implements View.OnClickListener {
    ImageView ivBack;
    TextView tvSet;
    EditText etCode;

    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    /**
     * Length of etCode seen by the previous afterTextChanged call; starts at 0 to match the empty
     * field, and the next call compares against it to decide whether a character was added or
     * removed.
     */
    int lastLength = 0;
    /**
     * Snapshot of InClassInfo.isOpen taken in initdata; it picks verify-then-close or open when
     * the fourth digit arrives and is not refreshed afterwards.
     */
    private boolean islock;

    @Override
    protected BaseMvpPresenter createPresenter() {
        // No presenter; each request is built and subscribed directly in this fragment.
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_lock, container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after bindView in onCreateView, so tvSet and etCode are already bound when initdata
        // uses them.
        initdata();
    }


    private void bindView(View view) {
        ivBack = view.findViewById(R.id.dz_iv_back);
        etCode = view.findViewById(R.id.dz_et_code);
        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        tv3 = view.findViewById(R.id.tv3);
        tv4 = view.findViewById(R.id.tv4);
        tvSet = view.findViewById(R.id.tv_set);

        ivBack.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Also the exit path after a successful openLock or closeLock; it pops one entry and
        // returns true.
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    private void initdata() {
        islock = InClassInfo.isOpen;
        // The title text follows the mode: enter the existing password when the lock is on, set a
        // new one when it is off.
        if (islock){
            tvSet.setText("输入密码");
        }else {
            tvSet.setText("设置密码");
        }
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A longer text fills only the cell at the new length with the character at that
                // position, e.g. going from 2 to 3 characters writes s[2] into tv3; lengths above
                // four match no case and change no cell.
                if (s.length() > lastLength) {
                    switch (s.length()) {
                        case 1:
                            tv1.setText(s.subSequence(0, 1));
                            break;
                        case 2:
                            tv2.setText(s.subSequence(1, 2));
                            break;
                        case 3:
                            tv3.setText(s.subSequence(2, 3));
                            break;
                        case 4:
                            tv4.setText(s.subSequence(3, 4));
                            // Only the fourth digit starts a request; in verify mode the keyboard
                            // is hidden first.
                            if (islock){
                                hideInput();
                                checkLock(s.toString());
                            }else {
                                openLock(s.toString());
                            }

                             break;
                    }
                }else {
                    // A shorter text resets the cell just past the new length to "-", e.g.
                    // deleting from 3 to 2 characters resets tv3.
                    switch (s.length()) {
                        case 0:
                            tv1.setText("-");
                            break;
                        case 1:
                            tv2.setText("-");
                            break;
                        case 2:
                            tv3.setText("-");
                            break;
                        case 3:
                            tv4.setText("-");
                            break;
                    }
                }
                // Updated after the cells so the next call compares against this length;
                // setTextFailure relies on the empty-text call bringing it back to 0.
                lastLength =s.length();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor view yet; then there is no token
        // and nothing is hidden.
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        int nId = v.getId();
        // Only ivBack registers this listener, so the back icon is the one case handled.
        if (nId == R.id.dz_iv_back) {
            onBackPressed();
        }
    }

    /**
     * Verifies the entered PIN. On acceptance it closes the lock with the same PIN. On rejection
     * it clears the input. A network failure shows its message and leaves the four digits in place.
     */
    public void checkLock(String s) {
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("password", s);
        RequestBody requestBody = setRequestBody(map);
        // The session token goes as a separate argument; the request body carries only the
        // password.
        addSubscription(ApiClient.retrofit().create(ApiStores.class).checkLock(UserProfileManger.getInstance().getToken(), requestBody), new ApiCallback<BasePOJO>() {

            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()){
                    closeLock(s);
                }else {
                    toast("密码验证失败请重新输入");
                    setTextFailure();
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
     * setText("") fires afterTextChanged with length 0, which resets tv1 and sets lastLength to 0. The
     * explicit resets cover the remaining cells.
     */
    public void setTextFailure() {
        etCode.setText("");
        tv1.setText("-");
        tv2.setText("-");
        tv3.setText("-");
        tv4.setText("-");
    }


    /**
     * 关闭家长锁
     */
    public void closeLock(String s) {
        // status 0 turns the lock off. InClassInfo.isOpen changes only after the server reports
        // success. A refusal shows nothing and a failure shows its message; both keep the screen open.
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("password", s);
        map.put("status", 0);
        RequestBody requestBody = setRequestBody(map);
        addSubscription(ApiClient.retrofit().create(ApiStores.class).setLock(UserProfileManger.getInstance().getToken(), requestBody), new ApiCallback<BasePOJO>() {

            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()){
                    toast("家长锁关闭成功");
                    InClassInfo.isOpen = false;
                    onBackPressed();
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
     * 开启家长锁
     */
    public void openLock(String s) {
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("password", s);
        // Status 1 turns the lock on; isOpen becomes true only when the server reports success,
        // and a refusal leaves the screen and the four filled cells as they are.
        map.put("status", 1);
        RequestBody requestBody = setRequestBody(map);
        addSubscription(ApiClient.retrofit().create(ApiStores.class).setLock(UserProfileManger.getInstance().getToken(), requestBody), new ApiCallback<BasePOJO>() {

            @Override
            public void onSuccess(BasePOJO model) {
                if (model.isSuccess()){
                    InClassInfo.isOpen = true;
                    toast("家长锁开启成功");
                    onBackPressed();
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


}
