/*
 * Error function that turns any throwable into an empty Observable, so the stream just completes;
 * subclasses may override toEmptyObservable.
 */
package me.belrora.yoc.support.util.rx;

import rx.Observable;
import rx.functions.Func1;

public class EmptyErrorFunc<T> implements Func1 {

    @Override
    public Object call(Object throwable) {
        return toEmptyObservable((Throwable) throwable);
    }

    public Observable<? extends T> toEmptyObservable(Throwable throwable) {
        return Observable.empty();
    }

}
