/*
 * Shows a notice that joining a class failed, which closes when the image view with id iv is
 * tapped. onCreate removes the title, makes the window unfocusable, turns off background dimming,
 * applies DialogAnimation and a transparent background, and blocks outside-tap cancelling before
 * initView wires the tap.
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
 * 进入课堂失败提醒
 */
public class JoinClassFailDialog extends Dialog {

    private Window window;
    private ImageView iv;

    public JoinClassFailDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().

        window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        //禁止物理按键退出
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置背景灰暗程度
        window.setDimAmount(0.0f);

        //设置弹出动画
        params.windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_join_fail);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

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
        // Width is 80% of the shorter screen side, e.g. 1080x1920 gives 864 px, so portrait and
        // landscape yield the same width.
        lp.width = (int) ((d.widthPixels > d.heightPixels ? d.heightPixels : d.widthPixels) * 0.8f);
        dialogWindow.setAttributes(lp);
    }

    private void initView() {

        // The image view is the only control wired in this dialog.
        iv = findViewById(R.id.iv);


        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //知道了
                dismiss();
            }
        });
    }



}
