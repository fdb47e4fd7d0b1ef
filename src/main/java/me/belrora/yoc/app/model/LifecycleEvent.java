/*
 * One enum covers both fragment and activity lifecycle stages, so a single type can be passed to
 * LifecycleProvider.bindUntilEvent. toActivityEvent and toFragmentEvent map each constant to the
 * RxLifecycle event of the same stage. Each converter accepts only its own family and throws
 * WrongEventTypeException for the other.
 */
package me.belrora.yoc.app.model;

import org.jetbrains.annotations.NotNull;

public enum LifecycleEvent {
    FRAGMENT_ATTACH,
    FRAGMENT_CREATE,
    FRAGMENT_CREATE_VIEW,
    FRAGMENT_START,
    FRAGMENT_RESUME,
    FRAGMENT_PAUSE,
    FRAGMENT_STOP,
    FRAGMENT_DESTROY_VIEW,
    FRAGMENT_DESTROY,
    FRAGMENT_DETACH,

    ACTIVITY_CREATE,
    ACTIVITY_START,
    ACTIVITY_RESUME,
    ACTIVITY_PAUSE,
    ACTIVITY_STOP,
    ACTIVITY_DESTROY;

    /**
     * Only the six ACTIVITY_ constants map here. For example, ACTIVITY_PAUSE gives
     * ActivityEvent.PAUSE, while FRAGMENT_PAUSE falls to default and throws.
     */
    @NotNull
    public final com.trello.rxlifecycle.android.ActivityEvent toActivityEvent() {
        switch (this) {
            case ACTIVITY_CREATE:
                return com.trello.rxlifecycle.android.ActivityEvent.CREATE;
            case ACTIVITY_START:
                return com.trello.rxlifecycle.android.ActivityEvent.START;
            case ACTIVITY_RESUME:
                return com.trello.rxlifecycle.android.ActivityEvent.RESUME;
            case ACTIVITY_PAUSE:
                return com.trello.rxlifecycle.android.ActivityEvent.PAUSE;
            case ACTIVITY_STOP:
                return com.trello.rxlifecycle.android.ActivityEvent.STOP;
            case ACTIVITY_DESTROY:
                return com.trello.rxlifecycle.android.ActivityEvent.DESTROY;
            default:
                throw new WrongEventTypeException();
        }
    }

    /**
     * Only the ten FRAGMENT_ constants map here. For example, FRAGMENT_DESTROY_VIEW gives
     * FragmentEvent.DESTROY_VIEW, while any ACTIVITY_ constant throws.
     */
    @NotNull
    public final com.trello.rxlifecycle.android.FragmentEvent toFragmentEvent() {
        switch (this) {
            case FRAGMENT_ATTACH:
                return com.trello.rxlifecycle.android.FragmentEvent.ATTACH;
            case FRAGMENT_CREATE:
                return com.trello.rxlifecycle.android.FragmentEvent.CREATE;
            case FRAGMENT_CREATE_VIEW:
                return com.trello.rxlifecycle.android.FragmentEvent.CREATE_VIEW;
            case FRAGMENT_START:
                return com.trello.rxlifecycle.android.FragmentEvent.START;
            case FRAGMENT_RESUME:
                return com.trello.rxlifecycle.android.FragmentEvent.RESUME;
            case FRAGMENT_PAUSE:
                return com.trello.rxlifecycle.android.FragmentEvent.PAUSE;
            case FRAGMENT_STOP:
                return com.trello.rxlifecycle.android.FragmentEvent.STOP;
            case FRAGMENT_DESTROY_VIEW:
                return com.trello.rxlifecycle.android.FragmentEvent.DESTROY_VIEW;
            case FRAGMENT_DESTROY:
                return com.trello.rxlifecycle.android.FragmentEvent.DESTROY;
            case FRAGMENT_DETACH:
                return com.trello.rxlifecycle.android.FragmentEvent.DETACH;
            default:
                throw new WrongEventTypeException();
        }
    }

    /**
     * This is an unchecked inner class without static, so each instance is tied to the enum
     * constant that built it. Code outside the enum would need constant.new
     * WrongEventTypeException().
     */
    public final class WrongEventTypeException extends RuntimeException {
        public WrongEventTypeException() {
            super("Event type not match, use FRAGMENT_ with Fragment Event and ACTIVITY_ with Activity Event");
        }
    }
}
