package com.talbeno.pocketpill.drugdictionary.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide bus: every object sent reaches each subscriber of toObserverable() at that moment.
 */
public class EventBus {

    private static final Subject<Object, Object> BUS = new SerializedSubject<>(PublishSubject.create());

    public static void send(Object event) {
        BUS.onNext(event);
    }

    public static Observable<Object> toObserverable() {
        return BUS;
    }
}
