/*
 * Shows an eye-use notice in a titleless, transparent window whose single button dismisses it.
 * Touches outside are ignored, so only the button or the back key closes it.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.priradex.kouyu.priradex_sdk.R;

/**
 * @title: 用眼提示弹窗
 */
public class EyeProtectionDialog extends Dialog {

    private Window window;
    private Button tvKnow;

    public EyeProtectionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. initView must come after it,
        // because findViewById only finds views once the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.DialogAnimation;
        this.setContentView(R.layout.dialog_rn_eye_protection_notice);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        tvKnow = findViewById(R.id.tv_know);
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
