/*
 * RxJava Subscriber that routes both outcomes into one onCallback(error, result) call and
 * unsubscribes after the first onNext or onError, so it handles at most one value.
 */
package me.belrora.yoc.support.util.rx;

import me.belrora.yoc.support.util.AppLog;

import rx.Subscriber;

public abstract class CallbackSubscriber<T> extends Subscriber<T> {

    public abstract void onCallback(Throwable error, T result);

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // The error path passes a null result, and unlike onNext it does not catch exceptions
        // thrown by onCallback.
        onCallback(e, null);
        unsubscribe();
    }

    @Override
    public void onNext(T result) {
        try {
            onCallback(null, result);
        } catch (Throwable error) {
            // A failure inside onCallback is passed to the overridable handleException, which logs
            // it, and does not go on to onError.
            handleException(error);
        } finally {
            unsubscribe();
        }
    }

    public void handleException(Throwable error) {
        AppLog.error("CallbackSubscriber", "onCallbackException", error);
    }

}
