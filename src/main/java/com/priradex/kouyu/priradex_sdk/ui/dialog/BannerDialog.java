/*
 * Pops up a dialog showing the picture of the first entry in the supplied list, loaded with Glide,
 * with a close button that dismisses it. Unlike the other dialogs here, touching outside also
 * closes it.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.BannerList;

import java.util.List;

public class BannerDialog extends Dialog {

    private static final String TAG = "BannerDialog";
    private FragmentActivity context;
    private ImageView iv_close;
    private ImageView ivBanner;
    private TextView textNext;
    private Window window;
    List<BannerList.DataBean> list;

    /**
     * The list is read only when onCreate runs, and it must then hold at least one entry because
     * initView calls list.get(0).
     */
    public BannerDialog(FragmentActivity activity, List<BannerList.DataBean> list) {
        super(activity);
        context = activity;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.DialogAnimation;
        this.setContentView(R.layout.dialog_banner);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        ivBanner = findViewById(R.id.iv_banner);
        iv_close = findViewById(R.id.iv_close);
        // Memory caching stays on and dontAnimate drops Glide's crossfade, so a cached banner
        // appears at once.
        Glide.with(context).load(list.get(0).getPic())
                .skipMemoryCache(false)
                .dontAnimate()
                .into(ivBanner);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
