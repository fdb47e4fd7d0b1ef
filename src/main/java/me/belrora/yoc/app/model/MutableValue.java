package me.belrora.yoc.app.model;

import rx.Observable;

/**
 * Encapsulates an updatable value (actually an {@link rx.Observable} considering
 * to function with {@code RxJava}), with the following features:
 *
 * - Uses rx observables
 * - Listens to updates from a source
 * - Provides an output for other rx observables
 * - Obtains the current value of the rx observable
 *
 */
public class MutableValue<T> extends ObservableValue<T> {

    public MutableValue() {
        super();
    }

    public MutableValue(T value) {
        super(value);
    }

    public MutableValue(Observable<T> source) {
        super(source);
    }

    public MutableValue(Observable<T> source, T fallbackValue) {
        super(source, fallbackValue);
    }

    public MutableValue(ObservableValue<T> source) {
        super(source);
    }

    /**
     * When allowed, a value equal to the current one is still stored and emitted.
     */
    public void setDuplicates(boolean allow) {
        setAllowDuplicates(allow);
    }

    /**
     * @see MutableValue#update(Object)
     */
    public boolean storeValue(T value) {
        return update(value);
    }

    /**
     * @see MutableValue#forceUpdate(Object)
     */
    public void emit(T value) {
        forceUpdate(value);
    }

    /**
     * @see MutableValue#setIfChanged(Object)
     */
    public boolean pushIfChanged(T value) {
        return setIfChanged(value);
    }

    /**
     * @see MutableValue#refresh()
     */
    public void createSubject() {
        refresh();
    }

    /**
     * @see MutableValue#bindSource(Observable)
     */
    public void assignSource(Observable<T> source) {
        bindSource(source);
    }

    /**
     * @see MutableValue#bindSource(Observable, Object)
     */
    public void bindTo(Observable<T> source, T fallbackValue) {
        bindSource(source, fallbackValue);
    }

    /**
     * @see MutableValue#bindSource(ObservableValue)
     */
    public void bindTo(ObservableValue<T> source) {
        bindSource(source);
    }

}
