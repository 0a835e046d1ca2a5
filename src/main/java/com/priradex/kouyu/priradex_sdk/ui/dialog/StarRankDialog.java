/*
 * Shows the stars earned in the current lesson, read from the static InClassInfo.talkStar, with a
 * close action and a view-rank action. View-rank dismisses the dialog and puts a
 * StarRankWebFragment into R.id.fragment_content of the host FragmentActivity, adding it to the
 * back stack, so the host layout must contain that container.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.ui.frgament.StarRankWebFragment;

/**
 * 星星排行弹窗
 */
public class StarRankDialog extends Dialog {

    private static final String TAG = "CoursewareDialog";

    private FragmentActivity context;

    private Window window;

    private ImageView ivClose;
    private TextView tvCheckRank;
    private TextView tvStarsCount;
    private int starCount = 0;

    public StarRankDialog(Context context) {
        super(context);

        // The cast requires a FragmentActivity, whose support FragmentManager showStarRankFragment
        // needs.
        this.context = (FragmentActivity) context;

        //本节课堂星
        starCount = 0;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().

        window = getWindow();
        //设置弹出动画
        window.getAttributes().windowAnimations = R.style.DialogAnimation2;

        setContentView(R.layout.dialog_star_rank);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);

        initView();

    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        tvCheckRank = findViewById(R.id.tv_checkRank);
        tvStarsCount = findViewById(R.id.tv_stars_title);

        // The count is read once, when the view is built, so later changes to talkStar appear only
        // after the dialog is created again.
        tvStarsCount.setText("本节课共获得"+ InClassInfo.talkStar+"颗星星");

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出
                dismiss();
            }
        });

        tvCheckRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看排名
                showStarRankFragment();
            }
        });
    }


    // .添加活动排名 Fragment
    public void showStarRankFragment() {
        // The dialog is dismissed before the fragment transaction is built and committed.
        dismiss();
        StarRankWebFragment starRankWebFragment = new StarRankWebFragment();
        FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, starRankWebFragment);
        // With the back-stack entry, Back pops the fragment and restores the previous content of
        // fragment_content.
        fragmentTransaction.addToBackStack(null);
        // commit schedules the transaction asynchronously, and it throws IllegalStateException if
        // the activity has already saved its state.
        fragmentTransaction.commit();
    }




}
