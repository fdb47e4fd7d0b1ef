/*
 * Wraps an ObservableValue store and exposes its value, a stream of its changes delivered on the
 * Android main thread, and its mask operations under view-model names. A subclass using the
 * protected no-argument constructor must assign store before any method runs.
 */
package me.belrora.yoc.app.ui.viewmodel;

import me.belrora.yoc.app.model.ObservableValue;
import me.belrora.yoc.support.util.AppUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class BaseViewModel<T> {
    private Observable<T> observable;
    protected ObservableValue<T> store;

    /**
     * Built lazily on the first observe and then reused, so all subscribers share one main-thread
     * chain.
     */
    private void createObservable() {
        observable = store.observe().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Leaves store null for subclasses that set it themselves.
     */
    protected BaseViewModel() {

    }

    public BaseViewModel(T value) {
        store = new ObservableValue<>(value);
    }

    public BaseViewModel(Observable<T> source) {
        store = new ObservableValue<>(source);
    }

    public BaseViewModel(Observable<T> source, T emptyValue) {
        store = new ObservableValue<>(source, emptyValue);
    }

    public BaseViewModel(ObservableValue<T> source) {
        store = AppUtils.requireNonNull(source);
    }

    public BaseViewModel(BaseViewModel<T> source) {
        // Takes the other view model's store by reference, so both view models read and mask the
        // same value.
        store = AppUtils.requireNonNull(source).getStore();
    }

    public boolean hasValue() {
        return store.isInitialized();
    }

    public T getValue() {
        return store.getValue();
    }

    public Observable<T> observe() {
        if (observable == null)
            createObservable();
        return observable;
    }

    public ObservableValue<T> getStore() {
        return store;
    }

    public void reset() {
        store.mask();
    }

    public void setValue(T value) {
        store.maskWith(value);
    }

    public void refresh() {
        store.maskKeepLast();
    }

    public void invalidate() {
        store.unmask();
    }

    public boolean isRefreshing() {
        return store.isMasked();
    }
}
