package me.belrora.yoc.support.util;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Class that keeps subscriptions and will unsubscribe them on call of
 * {@link #clear()} method.
 */
public class Binder {
    private CompositeSubscription mSubscription;

    private Binder() {
        mSubscription = new CompositeSubscription();
    }

    public static Binder create() {
        return new Binder();
    }

    public void add(Subscription sub) {
        mSubscription.add(sub);
    }

    public void remove(Subscription sub) {
        mSubscription.remove(sub);
    }

    /**
     * Unsubscribes and drops every added subscription. The binder stays usable for new ones.
     */
    public void clear() {
        mSubscription.clear();
    }
}
