package com.priradex.kouyu.priradex_sdk.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter base: holds the view, the Retrofit service and the requests started for the view.
 *
 * @param <V> the view type
 */
public class BaseMvpPresenter<V extends MvpView> implements MvpPresenter<V> {
    protected V mvpView;
    protected ApiStores apiStores;
    /**
     * The view itself for an Activity, the host activity for a Fragment.
     */
    protected Context context;
    private CompositeSubscription compositeSubscription;

    public BaseMvpPresenter(V view) {
        attachView(view);
    }

    @Override
    public void attachView(V view) {
        this.mvpView = view;
        apiStores = ApiClient.retrofit().create(ApiStores.class);
        resolveContext();
    }

    @Override
    public void detachView() {
        onUnsubscribe();
        this.mvpView = null;
    }

    /**
     * A Fragment built before onAttach has no activity yet, so this runs again before each
     * request.
     */
    private void resolveContext() {
        if (context != null) {
            return;
        }
        if (mvpView instanceof Activity) {
            context = (Activity) mvpView;
        } else if (mvpView instanceof Fragment) {
            context = ((Fragment) mvpView).getActivity();
        }
    }

    public void addSubscription(Observable observable, Subscriber subscriber) {
        resolveContext();
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        // Same threading as BaseActivity.addSubscription: work on io, results on the main thread.
        compositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    public RequestBody setRequestBody(Map map) {
        String json = new Gson().toJson(map);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Headers for calls that take a @HeaderMap: the stored token as Authorization.
     */
    public Map<String, String> addTokenMap() {
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", UserProfileManger.getInstance().getToken());
        return map;
    }

    /**
     * Cancels every request added here; the next addSubscription starts a new set.
     */
    public void onUnsubscribe() {
        if (compositeSubscription != null && compositeSubscription.hasSubscriptions()) {
            compositeSubscription.unsubscribe();
        }
        compositeSubscription = null;
    }
}
