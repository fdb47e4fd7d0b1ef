package me.belrora.yoc.app.model;

import me.belrora.yoc.support.util.AppUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

/**
 * Models a specific data, with the following features:
 *
 * - Listens to updates from a source
 *
 * - Provides an output as observable
 *
 * - Masks updates
 *
 * - Obtains the current value
 *
 */
public class ObservableValue<T> {

    /**
     * The initialized flag tells a stored null apart from no value yet.
     */
    private T value;
    private boolean initialized;
    /**
     * Created lazily; if a value was stored first, new subscribers receive it at once.
     */
    private BehaviorSubject<T> subject;
    private Observable<T> source;
    private Subscription subscription;
    private Observable<T> observable;
    /**
     * Set when the value changes while masked; only KEEP_LAST_CHANGE reads it on unmask.
     */
    private boolean pendingChange;
    private boolean allowDuplicates;

    private boolean masked;
    private ChangeMode mode;
    private enum ChangeMode {NORMAL, MASK, KEEP_LAST_CHANGE}

    private void storeValue(T initValue) {
        this.value = initValue;
        initialized = true;
    }

    private void assignSource(Observable<T> source) {
        this.source = source;
    }


    private void createSubject() {
        // Without a stored value nothing is replayed, so a stored null still reaches new
        // subscribers but an absent value does not.
        this.subject = initialized ? BehaviorSubject.create(value) : BehaviorSubject.create();
    }

    private void createObservable() {
        if (subject == null) {
            createSubject();
        }
        // The source is subscribed on every subscription to observe(); each one drops the previous
        // source subscription.
        observable = source == null ? subject.asObservable() : subject.asObservable().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                subscribeSource(source);
            }
        });
    }

    private void subscribeSource(Observable<T> source) {
        // Only one source subscription is kept alive at a time.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        this.source = source;
        subscription = this.source.subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                // Completion or error from the source terminates the subject, after which later
                // emits reach no subscriber.
                emitCompleted();
            }

            @Override
            public void onError(Throwable e) {
                emitError(e);
            }

            @Override
            public void onNext(T t) {
                // Source values go through update, so duplicate filtering and masking apply.
                update(t);
            }
        });
    }

    protected ObservableValue() {
    }

    public ObservableValue(T initValue) {
        storeValue(initValue);
    }

    public ObservableValue(Observable<T> source) {
        // Stays uninitialized until the source emits.
        assignSource(AppUtils.requireNonNull(source));
    }

    public ObservableValue(Observable<T> source, T fallbackValue) {
        AppUtils.requireNonNull(source);

        // The fallback counts as a value, so subscribers see it before the source emits.
        storeValue(fallbackValue);
        assignSource(source);
    }

    public ObservableValue(ObservableValue<T> source) {
        AppUtils.requireNonNull(source);

        // Copies the current value so getValue answers before anyone subscribes.
        if (source.isInitialized()) {
            storeValue(source.getValue());
        }

        assignSource(source.observe());
    }

    /**
     * Whether could this observable obtain its current value.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public T getValue() {
        return value;
    }

    public Observable<T> observe() {
        if (observable == null) {
            createObservable();
        }
        // Buffers without bound for subscribers that fall behind.
        return observable.onBackpressureBuffer();
    }

    /**
     * Whether current value can be updated with the equal
     * value that used to be there.
     */
    protected void setAllowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    /**
     * Try to update current value. This observable won't
     * update its value if current value of it is
     * equal to the value provided and duplications is not allowed.
     */
    protected boolean update(T value) {
        return applyValue(value, false);
    }

    /**
     * Forcibly updates current value, even if the value is the
     * same as the value that used to be.
     */
    protected void forceUpdate(T value) {
        applyValue(value, true);
    }

    private boolean applyValue(T value, boolean force) {
        if (!changeValue(value, force)) {
            return false;
        }

        if (!masked) {
            emit(value);
        }

        return true;
    }

    /**
     * Updates current value without emitting it, if current value
     * of this observable is not equal to the value privded.
     */
    protected boolean setIfChanged(T value) {
        return changeValue(value, false);
    }

    private boolean changeValue(T value, boolean force) {
        // Two nulls count as equal. With value "a", update("a") returns false, while
        // forceUpdate("a") stores and emits. The first value always passes.
        if (!allowDuplicates && !force && initialized && (value == null && this.value == null
                || value != null && value.equals(this.value))) {
            return false;
        }

        this.value = value;

        if (masked) {
            pendingChange = true;
        }

        if (!initialized) {
            initialized = true;
        }

        return true;
    }

    /**
     * Emits current value again unless masked.
     */
    protected void refresh() {
        if (!masked) {
            emit(value);
        }
    }

    /**
     * Binds a given observable as the assigned observable.
     */
    protected void bindSource(Observable<T> observable) {
        subscribeSource(AppUtils.requireNonNull(observable));
    }

    /**
     * Updates the value with the fall back value, then binds
     * a given observable as the assigned observable.
     */
    protected void bindSource(Observable<T> observable, T elseValue) {
        AppUtils.requireNonNull(observable);

        // The fallback goes through update, so it is emitted unless masked or equal to the current
        // value.
        update(elseValue);
        subscribeSource(observable);
    }

    /**
     * Takes over the current value of the given observable value
     * and binds its output as the assigned observable.
     */
    protected void bindSource(ObservableValue<T> observableValue) {
        AppUtils.requireNonNull(observableValue);

        if (observableValue.isInitialized()) {
            // Copies the current value only if it has one; the source's output then drives later
            // updates.
            update(observableValue.getValue());
        }

        subscribeSource(observableValue.observe());
    }

    /**
     * Marks it as masked; updates to the value are not emitted
     * while masked.
     */
    public void mask() {
        startMask(ChangeMode.NORMAL, null);
    }

    public void maskWith(T fillValue) {
        startMask(ChangeMode.MASK, fillValue);
    }

    public void maskKeepLast() {
        startMask(ChangeMode.KEEP_LAST_CHANGE, null);
    }

    /**
     * Mask calls while already masked are ignored, so the first mode stays. MASK emits the fill
     * value at once.
     */
    private void startMask(ChangeMode mode, T fillValue) {
        if (!masked) {
            masked = true;
            this.mode = mode;

            if (mode == ChangeMode.MASK) {
                emit(fillValue);
            }
        }
    }

    public void unmask() {
        if (masked) {
            masked = false;

            // MASK re-emits the real value to replace the fill; KEEP_LAST_CHANGE emits only if the
            // value changed while masked; NORMAL emits nothing.
            switch (mode) {
                case MASK: {
                    emit(value);
                    break;
                }

                case KEEP_LAST_CHANGE: {
                    if (pendingChange) {
                        emit(value);
                    }
                    break;
                }

                case NORMAL:
                default:
                    break;
            }

            // Cleared for every mode so a later mask starts fresh.
            pendingChange = false;
        }
    }

    public boolean isMasked() {
        return masked;
    }

    private void emit(T value) {
        // Values may arrive before observe() was ever called, so the subject is created on demand.
        if (subject == null) {
            createSubject();
        }
        subject.onNext(value);
    }

    private void emitCompleted() {
        if (subject == null) {
            createSubject();
        }
        subject.onCompleted();
    }

    private void emitError(Throwable error) {
        if (subject == null) {
            createSubject();
        }
        subject.onError(error);
    }

}
