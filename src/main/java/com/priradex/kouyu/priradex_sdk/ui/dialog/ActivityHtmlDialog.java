/*
 * Builds a full-screen dialog in code, with no layout file: a transparent web view fills a frame,
 * and a round close button sits over its top-right corner. onCreate drops the title bar, sets the
 * animation style, installs the content, stretches the window to the screen with a see-through
 * background and then loads the page. buildContent creates the web view that loadPage uses, so the
 * content must be built before loading. onDetachedFromWindow destroys the web view and clears the
 * field, and touches outside the page do not cancel the dialog.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.ui.frgament.BaseWebFragment;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

/**
 * 活动弹窗: the activity page (Constant.getActivityUrl()) shown over the screen in a transparent
 * web view, with a close button in the corner. The back key and the button both close it.
 */
public class ActivityHtmlDialog extends Dialog {
    private static final String TAG = "ActivityHtmlDialog";

    private WebView webView;

    public ActivityHtmlDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        setContentView(buildContent());
        // Dialog windows default to wrapping their content; this stretches the window to the whole
        // screen so the web view covers everything.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Replaces the default dialog frame, so only the page and the button are drawn and the
        // screen below shows through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        loadPage();
    }

    private View buildContent() {
        FrameLayout root = new FrameLayout(getContext());
        webView = new WebView(getContext());
        // Also transparent, so the transparent areas of the page show the screen below rather than
        // a white fill.
        webView.setBackgroundColor(Color.TRANSPARENT);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(getContext());
        // Gives the button a resource id, so it can be found with findViewById.
        close.setId(R.id.iv_close);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        close.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // Half-transparent black (alpha 0x80), so the white × stays readable over a light page.
        bg.setColor(Color.parseColor("#80000000"));
        close.setBackground(bg);
        // A 40 dp square converted to pixels, because the layout params take pixel sizes.
        int size = dp(40);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        lp.setMargins(dp(16), dp(16), dp(16), dp(16));
        root.addView(close, lp);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    private void loadPage() {
        // BaseWebFragment sets up the web view here, before any URL is loaded.
        BaseWebFragment.prepare(webView);
        String url = Constant.getActivityUrl();
        LogUtil.i(TAG, "load " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared after destroy, so a repeated detach skips this block.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private int dp(float value) {
        // Scales by the screen density and truncates to an int; for example, 40 dp gives 80 px at
        // density 2.0 and 60 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
