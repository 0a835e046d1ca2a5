/*
 * Shows a consent dialog whose body text contains two tappable links, each opening PolicyActivity
 * with a different "type" extra. onCreate sets up the window (no title, DialogAnimation2,
 * transparent background, no cancelling by outside taps), and initView then builds the text from
 * SpannableStrings and wires both buttons. Exit ends the process through System.exit(0), while
 * agree clears the first-login flag via UserProfileManger and dismisses. The constructor casts its
 * Context to FragmentActivity, so it must be given one.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.ui.activity.PolicyActivity;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

/**
 * 合规弹窗
 */
public class HeGuiDialog extends Dialog {

    private static final String TAG = "CoursewareDialog";

    private Window window;
    /**
     * Held as a FragmentActivity so both link handlers can start PolicyActivity from it; set only
     * by the constructor.
     */
    private FragmentActivity context;

    public HeGuiDialog(@NonNull Context context) {
        super(context);

        // Casting here makes a non-FragmentActivity context fail at construction with
        // ClassCastException rather than later on a link tap.
        this.context = (FragmentActivity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().
        window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();

        //设置弹出动画
        params.windowAnimations = R.style.DialogAnimation2;

        setContentView(R.layout.dialog_hegui);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Only outside taps are blocked; the back key can still cancel, since setCancelable is not
        // changed here.
        setCanceledOnTouchOutside(false);
        initView();


    }

    /**
     * Shared by both link handlers; each tap overwrites it with a fresh Intent, so it holds only
     * the most recent one.
     */
    Intent webintent;

    private void initView() {

        TextView exit = findViewById(R.id.tv_exit);
        TextView agree = findViewById(R.id.tv_agree);
        TextView tv_text = findViewById(R.id.tv_text);


        SpannableString spanText = new SpannableString("感谢您使用本产品，为更好地保障您的个人隐私安全，请在登录前先认真阅读");
        // Grey covers the whole intro sentence; the two link pieces get their own color spans
        // below.
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4C4C4C")),0,spanText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString xieYiTex = new SpannableString("《用户协议》");
        // The first character is the joining word, which is why the link and color spans on this
        // string start at index 1, not 0.
        SpannableString yinShiText = new SpannableString("和《隐私政策》");

        ClickableSpan xieyiClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.w(TAG,"点击了用户协议");
                webintent = new Intent(context, PolicyActivity.class);
                // type 1 here and type 2 in the other handler are all that tells PolicyActivity
                // which link was tapped.
                webintent.putExtra("type",1);
                // ORIENTATION is 1 when MyApplication.isPad() returns true, otherwise 2; both
                // handlers make the same choice.
                if (MyApplication.isPad()){
                    webintent.putExtra("ORIENTATION",1);
                }else{
                    webintent.putExtra("ORIENTATION", 2);
                }
                context.startActivity(webintent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link styling; afterwards only the underline is
                // switched off.
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);

            }
        };

        ClickableSpan yinsiClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.w(TAG,"点击了隐私政策");
                webintent = new Intent(context, PolicyActivity.class);
                webintent.putExtra("type",2);
                if (MyApplication.isPad()){
                    webintent.putExtra("ORIENTATION",1);
                }else{
                    webintent.putExtra("ORIENTATION", 2);
                }
                context.startActivity(webintent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);

            }
        };


        xieYiTex.setSpan(xieyiClickableSpan,0,xieYiTex.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Starting at 1 keeps the joining character out of the tap area, so for this 7-character
        // string only indexes 1 to 6 respond.
        yinShiText.setSpan(yinsiClickableSpan,1,yinShiText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        ForegroundColorSpan ColorSpan1 =new ForegroundColorSpan(Color.parseColor("#FFFF6F76"));
        ForegroundColorSpan ColorSpan2 =new ForegroundColorSpan(Color.parseColor("#FFFF6F76"));

        xieYiTex.setSpan(ColorSpan1,0,5,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        yinShiText.setSpan(ColorSpan2,1,yinShiText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);




        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tv_text.setMovementMethod(LinkMovementMethod.getInstance());
        tv_text.setHintTextColor(getContext().getResources().getColor(android.R.color.transparent));
        // 将各部分拼接起来，就是文本内容了。
        tv_text.setText(spanText);
        // append keeps each piece's spans, so the order of these calls is the reading order of the
        // final text.
        tv_text.append(xieYiTex);
        tv_text.append(yinShiText);
        tv_text.append("。如您同意以上协议内容，可以点击“同意并继续”，开启大枣学习之旅。");



        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the whole process instead of only closing the dialog.
                System.exit(0);
                dismiss();
            }
        });

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent is recorded only through UserProfileManger; the dialog keeps no
                // state of its own about it.
                UserProfileManger.getInstance().setIsFirstLogin(false);
                dismiss();
            }
        });
    }






}
