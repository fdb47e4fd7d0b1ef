/*
 * A BaseViewModel whose store is a MutableValue, so it can also be written to and rebound to new
 * sources. Every constructor goes through setModel, so model and store are never assigned
 * separately. The remaining methods each forward to a single MutableValue method on that shared
 * instance.
 */
package me.belrora.yoc.app.ui.viewmodel;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.model.ObservableValue;
import me.belrora.yoc.support.util.AppUtils;

import rx.Observable;

public class ValueViewModel<T> extends BaseViewModel<T> {
    private MutableValue<T> model;

    // the base class reads through the same instance as its store
    private void setModel(MutableValue<T> model) {
        this.model = model;
        this.store = model;
    }

    public ValueViewModel() {
        setModel(new MutableValue<T>());
    }

    public ValueViewModel(T value) {
        setModel(new MutableValue<>(value));
    }

    public ValueViewModel(Observable<T> source) {
        setModel(new MutableValue<>(source));
    }

    public ValueViewModel(Observable<T> source, T emptyValue) {
        setModel(new MutableValue<>(source, emptyValue));
    }

    public ValueViewModel(ObservableValue<T> store) {
        setModel(new MutableValue<>(store));
    }

    /**
     * Uses the given MutableValue itself, so writes through this view model reach every other
     * holder of that instance.
     */
    public ValueViewModel(MutableValue<T> model) {
        setModel(AppUtils.requireNonNull(model));
    }

    public ValueViewModel(BaseViewModel<T> source) {
        setModel(new MutableValue<>(AppUtils.requireNonNull(source).getStore()));
    }

    public void setLoading(boolean loading) {
        model.setDuplicates(loading);
    }

    public boolean addItem(T item) {
        return model.storeValue(item);
    }

    public void removeItem(T item) {
        model.emit(item);
    }

    public boolean containsItem(T item) {
        return model.pushIfChanged(item);
    }

    public void initObservable() {
        model.createSubject();
    }

    public void bindSource(Observable<T> source) {
        model.assignSource(source);
    }

    public void bindSource(Observable<T> source, T emptyValue) {
        model.bindTo(source, emptyValue);
    }

    public void bindStore(ObservableValue<T> store) {
        model.bindTo(store);
    }

    /**
     * Does the same as bindStore, using the other view model's store after passing the source
     * through AppUtils.requireNonNull.
     */
    public void bindFrom(BaseViewModel<T> source) {
        model.bindTo(AppUtils.requireNonNull(source).getStore());
    }
}
