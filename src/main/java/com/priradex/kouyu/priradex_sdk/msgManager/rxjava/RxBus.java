/*
 * Process-wide event bus built on two RxJava publish subjects. send pushes typed events, and
 * subscribe delivers them on the Android main thread after filtering by type. debounceSend pushes
 * events that debounceSubscribe delivers only after 300 ms of quiet. Every subscription from
 * either path goes into one CompositeSubscription, so unsubscribeAll ends both kinds. Events sent
 * while no one is subscribed are lost, since publish subjects do not replay.
 */
package com.priradex.kouyu.priradex_sdk.msgManager.rxjava;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class RxBus {
    //单例
    private static volatile RxBus rxBus;

    private Subject<Events<?>, Events<?>> bus;
    private CompositeSubscription compositeSubscription;

    private Subject<Events<?>, Events<?>> debounceBus;

    private RxBus() {
        // SerializedSubject makes the buses thread safe
        bus = new SerializedSubject<>(PublishSubject.<Events<?>>create());
        debounceBus = new SerializedSubject<>(PublishSubject.<Events<?>>create());
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * Double-checked locking: the volatile field makes the second null check see a fully built
     * bus, so only one instance is created.
     */
    public static RxBus getInstance() {
        if (rxBus == null) {
            synchronized (RxBus.class) {
                if (rxBus == null) {
                    rxBus = new RxBus();
                }
            }
        }
        return rxBus;
    }

    public void send(@Events.EventType int eventType, @Events.EventCode int eventCode, Object content) {
        Events event = new Events<>();
        event.type = eventType;
        event.code = eventCode;
        event.content = content;
        bus.onNext(event);
    }

    /**
     * Leaves type at 0; these events reach only debounceSubscribe listeners, which do not filter
     * by type.
     */
    public void debounceSend(@Events.EventCode int eventCode, Object content) {

        if (debounceBus != null) {
            Events event = new Events();
            event.code = eventCode;
            event.content = content;
            debounceBus.onNext(event);
        }
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(Subscription s) {
        compositeSubscription.remove(s);
    }

    /**
     * 取消订阅
     */
    public void unsubscribeAll() {
        // clear unsubscribes everything but leaves the composite usable, so later subscribe calls
        // still register.
        compositeSubscription.clear();
    }

    public Subscription subscribe(@Events.EventType int eventType, Action1<Events<?>> next) {
        Subscription subscription = toObserverable(eventType).subscribe(next);
        //订阅后添加到订阅管理器
        compositeSubscription.add(subscription);
        return subscription;
    }

    public Subscription debounceSubscribe(Action1<Events<?>> next) {

        Subscription subscription = debounceObserverable().subscribe(next);
        compositeSubscription.add(subscription);
        return subscription;
    }

    /**
     * Buffers up to 30000 events while the main thread lags; beyond that the stream fails with an
     * overflow error.
     */
    private Observable<Events<?>> toObserverable(@Events.EventType final int eventType) {
        return bus.filter(new Func1<Events<?>, Boolean>() {
            @Override
            public Boolean call(Events<?> o) {
                return o.type == eventType;
            }
        }).onBackpressureBuffer(30000)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    public Observable<Events<?>> debounceObserverable() {
        // Emits an event only after 300 ms pass without a newer one: sends at 0, 100 and 200 ms
        // deliver just the third, at 500 ms.
        return debounceBus.debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }
}
