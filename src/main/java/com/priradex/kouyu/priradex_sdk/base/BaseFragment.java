/*
 * Fragment base that creates its optional presenter in onViewCreated, detaches it in
 * onDestroyView, and forwards toast, loading, dialog and subscription calls to the hosting
 * BaseActivity. When the host is not a BaseActivity, the cast fails and activity stays null. Each
 * forwarding method then does nothing, and showProgressDialog returns null. Back presses go to
 * HandleBackUtil, and getContext falls back to the application before attach.
 */
package com.priradex.kouyu.priradex_sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.priradex.kouyu.priradex_sdk.Interface.HandleBackInterface;
import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.util.HandleBackUtil;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseFragment<P extends BaseMvpPresenter> extends Fragment implements HandleBackInterface {
    protected P mvpPresenter;
    /**
     * The host cast to BaseActivity in onViewCreated; null before that or when the host is another
     * Activity type.
     */
    protected BaseActivity activity;
    /**
     * Host captured in onAttach; getContext returns it when it is set.
     */
    protected Activity mactivity;
    protected Context context;

    /**
     * Create a new presenter instance. This method is called in
     * {@link #onViewCreated(View, Bundle)} and may return {@code null}
     * if a presenter is not required.
     */
    protected abstract P createPresenter();


    @Override
    public void onAttach(Context context) {
        this.context = context;
        mactivity = getActivity();
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is made each time the view is created, matching the detach in
        // onDestroyView.
        mvpPresenter = createPresenter();
        try {
            // A ClassCastException from a non-BaseActivity host is caught here, leaving activity
            // unset.
            activity = (BaseActivity) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toast(final String what) {

        if (activity != null) {
            activity.toast(what);
        }
    }

    public void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }

    public void showLoading(String title, String message) {
        if (activity != null) {
            activity.showLoading(title, message);
        }
    }

    public void showDialog(String what) {
        if (activity != null) {
            activity.showDialog(what);
        }
    }

    /**
     * 显示需要到权限设置界面对话框
     */
    public void showNoPremissionDialog(String msg) {
        if (activity != null) {
            activity.showNoPremissionDialog(msg);
        }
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
     * @return the progress dialog, or {@code null} if there is no activity
     */
    public ProgressDialog showProgressDialog(String message, boolean cancelAble, String stopName, DialogInterface.OnClickListener stopListener) {
        if (activity != null) {
            return activity.showProgressDialog(message,cancelAble,stopName,stopListener);
        }
        return null;
    }

    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    /**
     * The subscription joins the activity's composite, so it is cancelled when the activity is
     * destroyed, not when this fragment's view goes.
     */
    public void addSubscription(Observable observable, Subscriber subscriber) {
        if (activity != null) {
            activity.addSubscription(observable, subscriber);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }



    public RequestBody setRequestBody(Map map) {
        String json = new Gson().toJson(map);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    @Override
    public Context getContext() {
        // Before onAttach there is no host, so the application instance from MyApplication is
        // returned.
        return mactivity==null? MyApplication.getInstance():mactivity;
    }

    @Override
    public boolean onBackPressed() {
        // Returns HandleBackUtil's answer to whether this fragment consumed the back press.
        return HandleBackUtil.handleBackPress(this);
    }
}
