/*
 * Shows a network notice that closes when the image view with id iv is tapped. onCreate removes
 * the title, turns off background dimming, applies DialogAnimation and a transparent background,
 * and blocks outside-tap cancelling before initView wires the tap.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priradex.kouyu.priradex_sdk.R;

/**
 * 网络提示弹窗
 */
public class NetworkDialog extends Dialog {

    private Window window;
    private ImageView iv;

    public NetworkDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().

        window = getWindow();

        //设置背景灰暗程度
        window.setDimAmount(0.0f);

        WindowManager.LayoutParams params = window.getAttributes();

        //设置弹出动画
        params.windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_network);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        initView();

    }

    private void setDialogSize() {
        Window dialogWindow = getWindow();
//        获取dialog的窗口属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//        设置dialog的位置，为居中
        lp.gravity = Gravity.CENTER;

        //设置宽高
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕分辨率
        // Width is 80% of the shorter screen side, e.g. 720x1280 gives 576 px, the same in either
        // orientation.
        lp.width = (int) ((d.widthPixels > d.heightPixels ? d.heightPixels : d.widthPixels) * 0.8f);
        dialogWindow.setAttributes(lp);
    }

    private void initView() {

        iv = findViewById(R.id.iv);


        // Tapping the image is the only way the dialog dismisses itself.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //知道了
                dismiss();
            }
        });
    }



}
