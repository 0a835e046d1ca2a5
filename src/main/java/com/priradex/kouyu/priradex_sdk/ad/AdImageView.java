package com.priradex.kouyu.priradex_sdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.util.HashMap;

/**
 * Shows the brand image of one ad slot, or is GONE when the slot has none. The slot
 * (moduleName/pageName/positionId) follows from the view's id in the layout.
 */
public class AdImageView extends AppCompatImageView {
    private static final String TAG = "AdImageView";

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // The last stored config, until the fresh one arrives.
            show(UserProfileManger.getInstance().getBrandLeakage(false));
        }
    }

    /**
     * Re-reads the stored config; called after a fresh one was saved.
     */
    public void update() {
        show(UserProfileManger.getInstance().getBrandLeakage(true));
    }

    private void show(HashMap<String, BrandLeakage.DataBean> slots) {
        String key = getSlotKey();
        BrandLeakage.DataBean slot = slots == null || key == null ? null : slots.get(key);
        if (slot == null || TextUtils.isEmpty(slot.getImgUrl())) {
            Glide.clear(this);
            setVisibility(View.GONE);
            return;
        }
        LogUtil.i(TAG, "广告位" + key + ":" + slot.getImgUrl());
        setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(slot.getImgUrl()).dontAnimate().into(this);
    }

    /**
     * The slot key as UserProfileManger builds it, or null for an id with no slot.
     */
    private String getSlotKey() {
        if (getId() == View.NO_ID) {
            return null;
        }
        String name = getResources().getResourceEntryName(getId());
        switch (name) {
            case "iv_top_ad":
                return "classList/main/1";
            case "iv_center_ad":
                return "personal/center/2";
            case "iv_bottom_ad":
                return "personal/bottom/3";
            default:
                return null;
        }
    }
}
