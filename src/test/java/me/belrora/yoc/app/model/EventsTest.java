/*
 * Checks that Events.instance delivers through the default EventBus: a plain fired event reaches a
 * subscriber that is already registered, and a sticky event reaches one that registers afterwards.
 * Receiver records what arrives, and tearDown unregisters it and clears sticky events so that
 * neither test sees the other's state.
 */
package me.belrora.yoc.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    public static class Receiver {
        Object contactsSynced;
        /**
         * -1 marks that no unread count has arrived yet, since 0 could be a real count.
         */
        int unread = -1;

        public void onEvent(Events.ContactsSyncedEvent event) {
            contactsSynced = event;
        }

        public void onEvent(Events.MessageUnreadEvent event) {
            unread = event.getUnread();
        }
    }

    private final Receiver receiver = new Receiver();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(receiver);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void firedEventReachesRegisteredSubscriber() {
        EventBus.getDefault().register(receiver);
        Events.ContactsSyncedEvent event = new Events.ContactsSyncedEvent();

        Events.instance.fireEvent(event);

        assertSame(event, receiver.contactsSynced);
    }

    @Test
    public void stickyEventReachesSubscriberRegisteringLater() {
        Events.instance.fireStickyEvent(new Events.MessageUnreadEvent(3));

        // registerSticky, not register, is what replays the sticky event fired above.
        EventBus.getDefault().registerSticky(receiver);

        assertEquals(3, receiver.unread);
    }
}
