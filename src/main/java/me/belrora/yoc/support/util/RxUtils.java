/*
 * Holds Rx helpers: a deferred single-value Observable built from a supplier that can throw, and
 * filters that keep only non-empty arrays or lists.
 */
package me.belrora.yoc.support.util;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RxUtils {

  public interface ThrowingSupplier<T> {
    public T get() throws Exception;
  }

  public static <T> Observable<T> fromCallable(final ThrowingSupplier<T> func) {
    // The supplier runs again for each subscription and emits one value and then completes; any
    // Throwable, including one thrown by onNext, becomes onError.
    return Observable.create(new Observable.OnSubscribe<T>() {
      @Override
      public void call(Subscriber<? super T> subscriber) {
        try {
          T data = func.get();
          // An unsubscribed subscriber gets nothing, and the computed result is dropped.
          if(subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(data);
            subscriber.onCompleted();
          }
        } catch(Throwable t) {
          if(subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onError(t);
          }
        }
      }
    });
  }

  public static class ArrayNotEmptyFilter<T> implements Func1<T[], Boolean> {
    @Override
    public Boolean call(T[] list) {
      // A filter step that passes an array only when CollectionUtils says it is not empty.
      return isNotEmpty(list);
    }

    public Boolean isNotEmpty(T[] array) {
      return !CollectionUtils.isEmpty(array);
    }
  }

  public static class ListNotEmptyFilter<T> implements Func1<List<T>, Boolean> {
    @Override
    public Boolean call(List<T> list) {
      // A filter step that passes a list only when CollectionUtils reports it is not empty.
      return isNotEmpty(list);
    }

    public Boolean isNotEmpty(List<T> list) {
      return CollectionUtils.isNotEmpty(list);
    }
  }

}
