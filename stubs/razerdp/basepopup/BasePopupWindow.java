// Stand-in for BasePopup 2.x's BasePopupWindow (razerdp.basepopup); registries serve only 3.x, whose
// API differs. It wraps an android.widget.PopupWindow around the view the subclass returns from
// onCreateContentView() (called by the constructor, so getContentView() works right after
// super(context)), plays the subclass's show and dismiss animations on that view, and shows the
// popup over the activity's window at screen coordinates. Touching outside dismisses it.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Context mContext;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private boolean mBlurBackground;
    private boolean mDismissing;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(null);
    }

    /** The popup's view, usually createPopupById(R.layout.x). */
    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Inflates layoutId (keeping its root's layout params) without attaching it. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public View getContentView() {
        return mContentView;
    }

    public Context getContext() {
        return mContext;
    }

    /** Background drawn behind the popup's view; null for none. */
    public BasePopupWindow setBackground(Drawable background) {
        mPopupWindow.setBackgroundDrawable(background);
        return this;
    }

    /** Recorded only: blurring the screen behind the popup is not available in this stand-in. */
    public BasePopupWindow setBlurBackgroundEnable(boolean blur) {
        mBlurBackground = blur;
        return this;
    }

    public boolean isBlurBackgroundEnable() {
        return mBlurBackground;
    }

    /** true keeps the popup inside the screen when (x, y) would push it past an edge. */
    public BasePopupWindow setClipToScreen(boolean clipToScreen) {
        mPopupWindow.setClippingEnabled(clipToScreen);
        return this;
    }

    /** Shows the popup with its top-left corner at screen position (x, y). */
    public void showPopupWindow(int x, int y) {
        Activity activity = activity(mContext);
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        mDismissing = false;
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        Animation show = onCreateShowAnimation();
        if (show != null) {
            mContentView.startAnimation(show);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /** Plays the dismiss animation, if any, then closes the popup. */
    public void dismiss() {
        if (!isShowing() || mDismissing) {
            return;
        }
        Animation hide = onCreateDismissAnimation();
        if (hide == null) {
            mPopupWindow.dismiss();
            return;
        }
        mDismissing = true;
        hide.setFillAfter(true);
        mContentView.startAnimation(hide);
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDismissing = false;
                mContentView.clearAnimation();
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }, hide.getDuration());
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
