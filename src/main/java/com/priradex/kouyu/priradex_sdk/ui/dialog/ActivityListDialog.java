/*
 * Shows a progress dialog for the first entry of the given activity list. onCreate styles the
 * window and then calls initView, which binds the views, wires the back button and fills the views
 * from that entry's content. The entry's current and goal counts drive the gift image, the
 * "current/goal" text, the progress bar and the encouragement line. Reaching the goal swaps in the
 * success background, icon and message. The back button posts EventFInishClass with code 2 on the
 * default EventBus and then dismisses the dialog.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.ActivityList;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventFInishClass;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
public class ActivityListDialog extends Dialog {

    private static final String TAG = "FinishStarDialog";
    private Context context;
    private Window window;
    private ImageView iv_gift;
    private ImageView iv_icon_gift;
    private TextView tv_progress;
    private ConstraintLayout constraintLayout;
    private ProgressBar progressBar;
    private TextView tv_title;
    int totalStar;

    private List<ActivityList.DataBean> activityList;

    /**
     * The list is only read when onCreate runs, so it must be filled before the dialog is first
     * shown.
     */
    public ActivityListDialog(Context context, List<ActivityList.DataBean> list) {
        super(context);
        this.context = context;
        activityList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws. The transparent
        // background lets the layout's own shape show, and touches outside do not close the
        // dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.DialogAnimation;
        this.setContentView(R.layout.dialog_activity_list);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initView();
    }

    @SuppressLint("StringFormatInvalid")
    private void initView() {
        iv_gift = findViewById(R.id.iv_gift);
        iv_icon_gift = findViewById(R.id.iv_icon_gift);
        constraintLayout = findViewById(R.id.ConstraintLayout);
        ImageView iv_back = findViewById(R.id.iv_back);
        tv_progress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progreeBar);
        TextView tv_wish = findViewById(R.id.tv_wish);
        tv_title = findViewById(R.id.tv_title);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 marks a close from this dialog; FinishStarDialog posts code 1 from its
                // button.
                EventBus.getDefault().post(new EventFInishClass(2));
                dismiss();
            }
        });

        // With a null or empty list the views keep their layout defaults.
        if (activityList == null || activityList.size() == 0) {
            return;
        }

        // Only the first entry is displayed, and any further entries are ignored.
        ActivityList.DataBean dataBean = activityList.get(0);

        // A goal of zero returns before the division below, so the views keep their layout
        // defaults instead of showing an infinite or NaN ratio.
        if (dataBean.getContent().getGoalNum() == 0) {
            return;
        }

        Glide.with(context)
                .load(dataBean.getContent().getImgUrl())
                .dontAnimate()
                .into(iv_gift);
        tv_progress.setText(dataBean.getContent().getCurrentNum() + "/" + dataBean.getContent().getGoalNum());
        // Float division keeps the fraction: current 3 and goal 5 give 0.6, so the bar is set to
        // 60. Integer division would give 0.
        float progress = (dataBean.getContent().getCurrentNum() * 1.0f) / (dataBean.getContent().getGoalNum() * 1.0f);
        progressBar.setProgress((int) (100 * progress));
        tv_wish.setText("当前已获得" + dataBean.getContent().getCurrentNum() + "颗星星，距离“星愿”达成越来越近喽，加油！");

        // True once current reaches goal, e.g. 5/5 gives 1.0. The message set here overwrites the
        // wish text set just above.
        if (progress >= 1.0) {
            constraintLayout.setBackgroundResource(R.drawable.activity_list_back_succ);
            Glide.with(context)
                    .load(R.drawable.icon_gift_succ)
                    .dontAnimate()
                    .into(iv_icon_gift);
            tv_wish.setText("恭喜宝贝的“星愿”达成啦！快去让爸爸妈妈实现你的心愿吧~");
        }
    }

}
