package me.belrora.yoc.support.util.rx;

import rx.Subscriber;

/**
 * Subscribes for the side effects only: items and completion are ignored, and an error is dropped
 * instead of being thrown as OnErrorNotImplementedException.
 */
public class EmptySubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
