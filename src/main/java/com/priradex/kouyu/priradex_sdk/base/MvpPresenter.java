package com.priradex.kouyu.priradex_sdk.base;

/**
 * Interface representing a Presenter in a model view presenter (MVP) pattern.
 *
 * @param <V> the view type that this presenter can handle
 */
public interface MvpPresenter<V extends MvpView> {

    /**
     * Map a view to this presenter, so it can be used.
     * @param view view to attach
     */
    void attachView(V view);

    /**
     * Will be called if the view has been destroyed. Typically this method will be invoked from
     * <code>Fragment.onDestroyView()</code> or <code>Activity.onDestroy()</code>.
     */
    void detachView();
}
