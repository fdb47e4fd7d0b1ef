/*
 * Combines a fallback observable with a primary one, optionally emitting a fixed default value
 * first. With no primary, the result is just the fallback, prefixed by the default value when that
 * is non-null. Otherwise each subscriber gets its own pair of subscriptions to both sources. That
 * pair shares an item counter and a completed flag, which decide which items pass and when the
 * result completes.
 */
package me.belrora.yoc.support.util.rx;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class DefaultingObservable {

    /**
     * 给一个observable默认值
     */
    public static <T> Observable<T> withDefault(
            final T defaultValue, final Observable<T> defaultObservable, final Observable<T> observable) {

        if(defaultObservable==null) {
            throw new IllegalArgumentException("defaultObservable cannot be null");
        }
        Observable<T> returned;
        if(observable==null) {
            returned = (defaultValue==null) ? defaultObservable : defaultObservable.startWith(defaultValue);
        } else {
            final Observable<T> fixedDefault = defaultObservable;
            returned = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    subscribeTo((Subscriber<? super T>) o);
                }

                public void subscribeTo(final Subscriber<? super T> subscriber) {
                    if(subscriber.isUnsubscribed()) {
                        return;
                    }
                    // Counts items from both sources together rather than sources: it starts at 2
                    // and drops on every item, so the second item overall is the last that can
                    // trigger completion. completed records that the primary already sent
                    // onCompleted.
                    final int[] remaining = {2};
                    final boolean[] completed = {false};
                    // An error from either source ends the stream.
                    final Action1<Throwable> forwardError = new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            subscriber.onError(e);
                        }
                    };
                    if(defaultValue!=null) {
                        subscriber.onNext(defaultValue);
                    }
                    subscriber.add(fixedDefault.subscribe(new Action1<T>() {
                        @Override
                        public void call(T t) {
                            if(subscriber.isUnsubscribed()) {
                                return;
                            }
                            // Example: the fallback emits A first, remaining becomes 1 and A is
                            // forwarded; the primary then emits B, remaining hits 0, B is
                            // forwarded and the result completes. If the primary had emitted B
                            // first and completed, a later A brings remaining to 0 with completed
                            // true and is dropped.
                            remaining[0]--;
                            if(remaining[0]!=0 || !completed[0]) {
                                subscriber.onNext(t);
                            }
                            if(remaining[0]==0 && !completed[0]) {
                                subscriber.onCompleted();
                            }
                        }
                    }, forwardError));
                    // Both inner subscriptions are added to the subscriber, so unsubscribing from
                    // the result cancels both sources. Only onNext and onError are handled, so a
                    // source completing does not complete the result.
                    subscriber.add(observable.subscribe(new Action1<T>() {
                        @Override
                        public void call(T t) {
                            if(subscriber.isUnsubscribed()) {
                                return;
                            }
                            remaining[0]--;
                            // A null item from the primary is not forwarded and completes the
                            // result only when it is the second item overall.
                            if(t!=null) {
                                subscriber.onNext(t);
                            }
                            if(t!=null || remaining[0]==0) {
                                subscriber.onCompleted();
                                completed[0] = true;
                            }
                        }
                    }, forwardError));
                }
            });
        }
        return returned;
    }
}
