/*
 * Base for the SDK's screens that ties an optional MVP presenter and RxJava work to the activity
 * lifecycle. onCreate records the instance in a static registry and builds the presenter.
 * onDestroy unregisters from EventBus, closes dialogs, detaches the presenter and cancels every
 * subscription held in the shared CompositeSubscription. onStart registers with EventBus, so an
 * EventEyeProtectionFinish event shows one reused eye-protection dialog whose dismissal starts the
 * countdown manager. Subclasses and fragments get throttled toasts, a delayed loading dialog,
 * alert and progress dialogs, keyboard-aware scrolling and JSON request bodies through the same
 * instance state.
 */
package com.priradex.kouyu.priradex_sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.priradex.kouyu.priradex_sdk.UIFrameCallback;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventEyeProtectionFinish;
import com.priradex.kouyu.priradex_sdk.ui.dialog.EyeProtectionDialog;
import com.priradex.kouyu.priradex_sdk.util.ActivityValidateUtil;
import com.priradex.kouyu.priradex_sdk.util.CountDownTimerManger;
import com.priradex.kouyu.priradex_sdk.util.NetworkUtil;
import com.priradex.kouyu.priradex_sdk.util.ScreenUtils;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The Class BaseActivity.
 *
 * @param <P> the presenter type
 */
public abstract class BaseActivity<P extends BaseMvpPresenter> extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Holds every BaseActivity between onCreate and onDestroy, shared across all instances; every
     * write in this class locks on the list itself.
     */
    private static List<Activity> mActivities = new LinkedList<>();
    /**
     * Result of createPresenter; it may be null, so detach checks it before use.
     */
    protected P mvpPresenter;

    private EyeProtectionDialog mEyeProtectionDialog;

    /**
     * Create a new presenter instance. This method is called in {@link #onCreate(Bundle)}
     * and may return {@code null} if a presenter is not required.
     */
    protected abstract P createPresenter();

    private String name = this.getClass().getSimpleName();

    /**
     * The single dialog reused by both showLoading overloads and closed by hideLoading.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synchronized (mActivities) {
            mActivities.add(this); // 将BaseActivity的子类的示例添加到List列表
        }

        // createPresenter runs before super.onCreate and before a subclass can set its content
        // view, so an implementation cannot rely on views existing yet.
        mvpPresenter = createPresenter();

        checkNetWork();

        super.onCreate(savedInstanceState);
    }

    /**
     * 检查网络是否连接
     */
    private void checkNetWork() {
        // Any exception from the two checks is caught here so activity creation goes on.
        try {
            NetworkUtil.isNetworkAvailable(this);
            NetworkUtil.isWifiConnected(this);

        } catch (Exception e) {
        }
    }

    /**
     * 关闭掉不激活的 对话框
     */
    private void closeUnActivateDialog() {
        // Dismisses the eye dialog only when it is showing and ActivityValidateUtil accepts this
        // activity; onStart calls this method.
        boolean valideta = ActivityValidateUtil.isValideta(this);
        if (mEyeProtectionDialog != null && mEyeProtectionDialog.isShowing() && valideta) {
            mEyeProtectionDialog.dismiss();
        }
    }

    /**
     * Keyboard state last seen by the layout listener; the listener acts only when a new
     * measurement differs from it.
     */
    private boolean mIsSoftKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private UIFrameCallback mUIFrameCallback;

    /**
     * Delivered because onStart registers this instance with EventBus; the registration stays
     * until onDestroy.
     */
    @Subscribe
    public void onEvent(EventEyeProtectionFinish e) {
        LogUtil.i(TAG, className + "BaseActivity " + methodName + "EventEyeProtectionFinish->onEvent\t");
        if (e == null) return;
        // The dialog is built once per activity and reused, and show is skipped while it is
        // already up, so repeated events never stack dialogs.
        if (mEyeProtectionDialog == null) {
            mEyeProtectionDialog = new EyeProtectionDialog(this);
        }
        if (!mEyeProtectionDialog.isShowing()) {
            mEyeProtectionDialog.show();
        }
        // The listener is set again on each event, replacing the previous one, so one dismissal
        // starts the countdown once.
        mEyeProtectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LogUtil.i(TAG, className + "BaseActivity " + methodName + "rrn" + "EyeProtectionDialog->onDismiss\t");
                CountDownTimerManger.getInstance().start();
            }
        });
    }

    /**
     * Kill all.
     */
    public static void killAll() {
        // The list is copied under the lock and each activity is finished outside it; onDestroy
        // later removes the same activity again, which finds nothing and changes nothing.
        List<Activity> copy;
        synchronized (mActivities) {
            copy = new LinkedList<>(mActivities);
        }
        for (Activity activity : copy) {
            activity.finish();
            synchronized (mActivities) {
                mActivities.remove(activity);
            }
        }
    }

    /**
     * 获取栈内所有Activity.
     *
     * @return List<Activity>
     */
    public static List<Activity> getActivities() {
        // Returns the live shared list, not a copy, so callers see later additions and removals.
        return mActivities;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes any scroll left by the keyboard listener in addKeyboardBelowView.
        getWindow().getDecorView().scrollTo(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops new eye events from reopening the dialog while the screen is
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        synchronized (mActivities) {
            mActivities.remove(this); // 在List列表移除BaseActivity的子类的示例
        }
        // Dialogs go with the window; the eye dialog of a screen that goes restarts no countdown.
        hideLoading();
        if (mEyeProtectionDialog != null && mEyeProtectionDialog.isShowing()) {
            mEyeProtectionDialog.setOnDismissListener(null);
            mEyeProtectionDialog.dismiss();
        }
        // The presenter and subscriptions are released before super.onDestroy.
        detach();
        super.onDestroy();
    }

    protected void addKeyboardBelowView(final View view) {
        // Only one listener per activity: later calls return here, so the first view passed stays
        // the one kept above the keyboard.
        if (mLayoutChangeListener != null) {
            return;
        }
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = ScreenUtils.getScreenHeight(BaseActivity.this);
                // The keyboard is taken to be whatever the visible frame lacks from the full
                // screen height; e.g. a 1920 px screen with a 1000 px visible frame gives 920,
                // above 1920/3 = 640, so it counts as shown.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                boolean isKeyboardShown = keypadHeight > screenHeight / 3;

                // Acts only on a change of state, since global layout fires often.
                if (mIsSoftKeyboardShowing && !isKeyboardShown || !mIsSoftKeyboardShowing && isKeyboardShown) {
                    mIsSoftKeyboardShowing = !mIsSoftKeyboardShowing;
                    View rootView = getWindow().getDecorView();
                    if (mIsSoftKeyboardShowing) {
                        int scrollHeight = r.bottom - r.top;
                        int location[] = new int[2];
                        view.getLocationInWindow(location);
                        // Scrolls just enough to bring the view's bottom to the frame edge; e.g.
                        // view top 900 plus height 200 against a 1000 px frame scrolls 100 px.
                        if (location[1] + view.getHeight() > scrollHeight) {
                            rootView.scrollTo(0, location[1] + view.getHeight() - scrollHeight);
                        }
                    } else {
                        // Keyboard hidden: restore the unscrolled layout.
                        rootView.scrollTo(0, 0);
                    }
                }
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }


    /**
     * One Toast per activity, plus the last message and the times of the current and previous
     * calls, used to drop quick repeats.
     */
    private Toast toast;
    private String oldMsg;
    private long lastToastTime = 0;
    private long toastTime = 0;

    /**
     * Toast what.
     *
     * @param what the what
     */
    public void toast(final String what) {
        // The work is posted to the UI thread, so this can be called from background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BaseActivity.this, what, Toast.LENGTH_SHORT);
                    toast.show();
                    oldMsg = what;
                    toastTime = System.currentTimeMillis();
                } else {
                    toastTime = System.currentTimeMillis();
                    // what must be non-null once a toast exists, since equals is called on it.
                    if (what.equals(oldMsg)) {
                        // lastToastTime moves on every call, even a dropped one, so repeats at 0,
                        // 200 and 400 ms show only the first.
                        if (toastTime - lastToastTime > 300) {   // 300毫秒内相同的消息不再重复显示
                            toast.show();
                        }
                    } else {
                        // A new message reuses the same Toast with new text instead of creating
                        // another.
                        oldMsg = what;
                        toast.setText(what);
                        toast.show();
                    }
                }
                lastToastTime = toastTime;
            }
        });
    }

    /**
     * 显示一个Dialog
     *
     * @param title   the title
     * @param message the message
     */
    public void showLoading(String title, String message) {
        // The reused dialog is dismissed before it is reconfigured; a null title leaves any title
        // set by an earlier call in place.
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialog(this);
        }
        if (title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private CompositeSubscription compositeSubscription;

    /**
     * Shared by every pending delayed show: hideLoading clears it, and each showLoading() sets it
     * again.
     */
    private boolean shouldLoad = true;

    /**
     * 显示一个Dialog
     */
    public void showLoading() {

        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        shouldLoad = true;
        // The dialog appears only if no hideLoading comes within 300 ms, so fast loads show
        // nothing; the timer emits off the main thread and is moved to it before touching the
        // dialog.
        Subscription subscription = Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (shouldLoad) {
                            showLoading(null, "加载中…");
                        }
                    }
                });

        // Kept so that detach in onDestroy cancels a timer that is still pending.
        compositeSubscription.add(subscription);
    }


    /**
     * dismiss 窗口
     */
    public void hideLoading() {
        // Clearing the flag cancels a pending delayed show, even though its timer still fires.
        shouldLoad = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 显示需要到权限设置界面对话框
     */
    public void showNoPremissionDialog(String displayMsg) {

        // A cancelable dialog whose "设置" button opens this app's details page in system settings.
        showDialog("提示", displayMsg + "\n\n请点击“设置”-“权限”-打开所需权限。\n\n最后点击两次后退按钮，即可返回。", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 启动系统应用程序管理页面
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(settingsIntent);
            }
        }, "设置", true);

    }

    /**
     * Show dialog.
     *
     * @param title     the title
     * @param message   the message
     * @param clickKey  the click key
     * @param cancelAble the cancel able
     */
    public void showDialog(String title, CharSequence message, DialogInterface.OnClickListener clickKey, boolean cancelAble) {
        // Uses "确定" as the text of the only button.
        showDialog(title, message, clickKey, "确定", cancelAble);
    }

    /**
     * Show dialog.
     *
     * @param title     the title
     * @param message   the message
     * @param clickKey  the click key
     * @param clickText the click text
     * @param cancelAble the cancel able
     */
    public void showDialog(String title, CharSequence message, DialogInterface.OnClickListener clickKey, String clickText, boolean cancelAble) {
        // No negative button, because its listener is passed as null.
        showDialog(title, message, clickKey, clickText, null, null, cancelAble);
    }

    /**
     * Show dialog.
     *
     * @param title       the title
     * @param message     the message
     * @param positiveKey the positive key
     * @param positive    the positive
     * @param negativeKey the negative key
     * @param negative    the negative
     * @param cancelAble  the cancel able
     */

    public void showDialog(String title, CharSequence message, DialogInterface.OnClickListener positiveKey, String positive, DialogInterface.OnClickListener negativeKey, String negative, boolean cancelAble) {
        // A button is added only when its listener is non-null, so a label with a null listener
        // yields no button; a null title leaves the dialog untitled.
        AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(message).setCancelable(cancelAble);
        if (title != null) {
            b.setTitle(title);
        }
        if (positiveKey != null) {
            b.setPositiveButton(positive, positiveKey);
        }

        if (negativeKey != null) {
            b.setNegativeButton(negative, negativeKey);
        }
        b.create().show();
    }

    /**
     * * Show dialog.
     *
     * @param message the message
     */
    public void showDialog(CharSequence message) {
        // A "提示" dialog whose confirm button only dismisses it.
        showDialog("提示", message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }


    /**
     * Show progress dialog.
     *
     * @param message
     *            the message
     * @param cancelAble
     *            whether the dialog can be cancelled
     * @param stopName
     *            the text of the stop button
     * @param stopListener
     *            the listener of the stop button
     * @return the progress dialog
     */
    public ProgressDialog showProgressDialog(String message, boolean cancelAble, String stopName, DialogInterface.OnClickListener stopListener) {
        // A new dialog is made on each call and returned to the caller, who must dismiss it;
        // hideLoading and onDestroy do not track it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 横线
        dialog.setMessage(message);
        dialog.setCancelable(cancelAble);
        dialog.setCanceledOnTouchOutside(cancelAble);
        // The stop button needs both a non-empty label and a listener.
        if (!TextUtils.isEmpty(stopName)
                && stopListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, stopName, stopListener);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Subscribes on the IO scheduler and delivers on the main thread; the subscription joins the
     * shared composite, so onDestroy cancels it.
     */
    public void addSubscription(Observable observable, Subscriber subscriber) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    public RequestBody setRequestBody(Map map) {
        // Serializes the map with Gson and wraps it as a UTF-8 JSON request body.
        String json = new Gson().toJson(map);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * 取消网络请求
     */
    private void detach() {
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
        // Unsubscribes every request and delayed loading timer added through addSubscription and
        // showLoading.
        if (compositeSubscription != null && compositeSubscription.hasSubscriptions()) {
            compositeSubscription.unsubscribe();
        }
    }


    /**
     * Log prefixes used by onEvent.
     */
    private static final String className = "className:";
    private static final String methodName = "methodName:";

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so this check keeps the registration
        // single.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        closeUnActivateDialog();
        // A failure while posting the frame callback is printed and does not stop onStart.
        try {
            registerUIStuckListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerUIStuckListener() {
        // A fresh callback is posted on each onStart; Choreographer runs a posted callback once,
        // on the next frame.
        mUIFrameCallback = new UIFrameCallback();
        Choreographer.getInstance().postFrameCallback(mUIFrameCallback);
    }
}
