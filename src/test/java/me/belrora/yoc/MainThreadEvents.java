package me.belrora.yoc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

/**
 * The default EventBus outlives each test, and so does its main-thread poster. When a test ends
 * while the poster's message is still queued, Robolectric drops that message with the main looper's
 * queue, but the poster stays marked active: it never sends another message, and no later test gets
 * an onEventMainThread call. reset() drops the stale posts and clears the mark, as at start-up.
 * It also unregisters the screens that earlier tests left subscribed (a new process has none), so
 * that, say, an earlier main screen does not log the next test's account out on a 401. ButterKnife's
 * click debouncer is the same case: a click turns it off until its queued re-enable runs, so a test
 * that ends first leaves every later @OnClick ignored; reset() turns it on again.
 */
public final class MainThreadEvents {
    private MainThreadEvents() {
    }

    public static void reset() throws Exception {
        Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
        synchronized (poster) {
            Object queue = field(poster.getClass(), "queue").get(poster);
            Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue) != null) {
                // an earlier test's event for an earlier test's subscriber
            }
            field(poster.getClass(), "handlerActive").setBoolean(poster, false);
        }
        field(DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
        Map<?, ?> subscribers = (Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(EventBus.getDefault());
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof android.app.Activity || subscriber instanceof android.support.v4.app.Fragment
                    || subscriber instanceof android.app.Fragment || subscriber instanceof android.view.View) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
