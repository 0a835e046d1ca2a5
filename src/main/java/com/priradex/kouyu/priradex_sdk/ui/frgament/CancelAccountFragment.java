/*
 * Inflates the cancel-account layout and gives it one action: tapping the back image calls
 * onBackPressed, which pops the activity's fragment back stack to return to the previous screen.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;

public class CancelAccountFragment extends BaseFragment implements View.OnClickListener {
    ImageView ivBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_cacelaccount, container, false);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        ivBack = view.findViewById(R.id.dz_iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Popping the back stack is what removes this screen; returning true reports the back press as
     * handled here.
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
        }
    }

    /**
     * No presenter is created, since this screen sends no requests.
     */
    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }
}
