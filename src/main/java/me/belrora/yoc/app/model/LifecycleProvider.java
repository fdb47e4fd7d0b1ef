/*
 * Declares ways to tie an RxJava Observable to a lifecycle: until a given LifecycleEvent, or to
 * the lifecycle itself.
 */
package me.belrora.yoc.app.model;

import rx.Observable;

public interface LifecycleProvider {

  <T> Observable<T> bindUntilEvent(Observable<T> observable, LifecycleEvent event);

  <T> Observable<T> bindToLifecycle(Observable<T> observable);
}
