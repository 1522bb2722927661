/*
 * Process-wide event bus built on one shared subject. post pushes an object to every current
 * subscriber, and toObservable filters that stream by class.
 */
package com.dorvevio.applock.common;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Rx bus for ad events: what is posted reaches the subscribers of toObservable.
 */
public class AdEventPublisher {

    private static final AdEventPublisher instance = new AdEventPublisher();

    /**
     * PublishSubject keeps no history, so a subscriber sees only events posted after it
     * subscribed. The SerializedSubject wrapper lets post be called from several threads.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static AdEventPublisher getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
