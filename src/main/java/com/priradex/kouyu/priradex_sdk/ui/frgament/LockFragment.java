/*
 * Shows the lock setting screen. The switch mirrors the shared InClassInfo.isOpen flag, and
 * tapping either the switch or its title opens SetLockFragment in the same container instead of
 * changing the flag here. The switch state is set in onViewCreated, after onCreateView has bound
 * the views. The back icon and the back key pop the back stack.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

public class LockFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LockFragment";
    ImageView ivBack;
    Switch sitchLock;
    boolean lock;
    TextView tvLockTitle;

    public LockFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock, container, false);
        bindView(view);
        LogUtil.e(TAG, "SetUpFragment:onCreateView");
        return view;
    }


    private void bindView(View view) {
        ivBack = view.findViewById(R.id.dz_iv_back);
        sitchLock = view.findViewById(R.id.sitch_lock);
        tvLockTitle = view.findViewById(R.id.tv_lock_title);
        ivBack.setOnClickListener(this);
        sitchLock.setOnClickListener(this);
        tvLockTitle.setOnClickListener(this);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.e(TAG, "LockFragment:initdata");
        initdata();
    }

    private void initdata() {
        // Reads the static flag that PersonlCenterFragment.getLockInfo fills from the server. If
        // that request has not succeeded, the switch shows whatever value the flag holds at that
        // moment.
        sitchLock.setChecked(InClassInfo.isOpen);
    }


    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }


    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }
   /**
    * Replaces the content of fragment_content with the given fragment and records the transaction
    * on the back stack. Going back therefore rebuilds this view, and initdata runs again to
    * refresh the switch.
    */
   public void setFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .addToBackStack(null)
                .commit();
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.dz_iv_back){
            onBackPressed();
        }else if(id == R.id.tv_lock_title){
            // The title and the switch lead to the same SetLockFragment screen. The switch's
            // checked state is set again from InClassInfo.isOpen when this view is rebuilt.
            setFragment(new SetLockFragment());
        }else if(id == R.id.sitch_lock){
            setFragment(new SetLockFragment());
        }
    }
}
