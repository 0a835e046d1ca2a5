/*
 * Builds a confirmation dialog entirely in code and turns every way of closing it into a single
 * post on the default EventBus. onCreate sets up the window and installs the view tree that
 * buildContent returns. The dialog's only button just calls dismiss(), so the button and the back
 * key both end in the same dismiss listener. All sizes go through dp(), which converts
 * density-independent units into pixels for the current display.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventCancelClass;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程取消弹窗: shown when the teacher has not come three minutes after the start. Closing it, by
 * its button or the back key, posts EventCancelClass, and the class screen exits.
 */
public class CancelLessonDialog extends Dialog {

    public CancelLessonDialog(Activity activity) {
        super(activity);
    }

    /**
     * Window setup runs before setContentView, and sizing and background run after it, so they act
     * on the window that holds this content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        setContentView(buildContent());
        // The window background is transparent, so only the white rounded background drawn by
        // buildContent shows, with no frame behind its corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On a 1080 × 2340 display, the dialog is (int)(1080 × 0.6) = 648 px wide, and its height
        // follows the content.
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // 60% of the shorter screen side, the same in portrait and landscape.
        window.setLayout((int) (Math.min(d.widthPixels, d.heightPixels) * 0.6f),
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Touches outside do not close it. The back key still cancels, because cancelable is left
        // at its default, and a cancel goes through the dismiss listener too.
        setCanceledOnTouchOutside(false);
        // The listener runs on every dismissal, whatever caused it, so each close posts exactly
        // one event.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new EventCancelClass());
            }
        });
    }

    /**
     * Stacks three views in a centred column on a white card with 12 dp corners: the title, then
     * the message 12 dp below it, then the button 20 dp below that.
     */
    private View buildContent() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        root.setBackground(bg);

        TextView title = new TextView(getContext());
        title.setText("课程已取消");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        TextView message = new TextView(getContext());
        message.setText("老师未能按时进入课堂，本节课已取消。");
        message.setTextColor(Color.parseColor("#666666"));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mlp.topMargin = dp(12);
        root.addView(message, mlp);

        TextView ok = new TextView(getContext());
        // The resource id lets other code find the button with findViewById.
        ok.setId(R.id.tv_know);
        ok.setText("知道了");
        ok.setTextColor(Color.WHITE);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ok.setGravity(Gravity.CENTER);
        GradientDrawable okBg = new GradientDrawable();
        okBg.setColor(Color.parseColor("#FE3C4F"));
        okBg.setCornerRadius(dp(20));
        ok.setBackground(okBg);
        ok.setPadding(dp(32), dp(8), dp(32), dp(8));
        LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        olp.topMargin = dp(20);
        root.addView(ok, olp);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses. The event is posted by the dismiss listener, so it is not sent
                // twice.
                dismiss();
            }
        });
        return root;
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero. At density 2.75,
     * dp(12) = 33 px and dp(20) = 55 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
