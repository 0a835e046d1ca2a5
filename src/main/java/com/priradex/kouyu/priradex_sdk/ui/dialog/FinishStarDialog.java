/*
 * Shows an end-of-class stars dialog with the total passed to the constructor, plus a star count
 * and name read from static InClassInfo fields when onCreate runs. The hasActivity flag picks the
 * button image. Pressing the button posts EventFInishClass with code 1 on the default EventBus and
 * dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventFInishClass;

import org.greenrobot.eventbus.EventBus;

public class FinishStarDialog extends Dialog {

    private static final String TAG = "FinishStarDialog";
    private FragmentActivity context;
    private Window window;
    private boolean hasActivity = false;
    int totalStar;

    public FinishStarDialog(Context context) {
        super(context);
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException.
     */
    public FinishStarDialog(Context context, int totalStar) {
        super(context);
        this.context = (FragmentActivity) context;
        this.totalStar = totalStar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.DialogAnimation;
        this.setContentView(R.layout.dialog_finishstar);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        TextView mTvAddstar = findViewById(R.id.tv_addstar);
        TextView tv_starnum = findViewById(R.id.tv_starnum);
        tv_starnum.setText(String.valueOf(totalStar));
        TextView mTvName = findViewById(R.id.tv_name);
        // The InClassInfo values are read once here, so later changes do not show while the dialog
        // is open.
        mTvAddstar.setText(InClassInfo.talkStar + "");
        mTvName.setText(InClassInfo.name);

        // hasActivity is only read here during onCreate, so setHasActivity must be called before
        // the dialog is first shown to change the image.
        if (hasActivity) {
            iv_back.setImageResource(R.drawable.button_activity);
        } else {
            iv_back.setImageResource(R.drawable.button_stars_rank);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same code 1 is posted whichever image the button shows.
                EventBus.getDefault().post(new EventFInishClass(1));
                dismiss();
            }
        });
    }

    public void setHasActivity(boolean hasActivity) {
        this.hasActivity = hasActivity;
    }
}
