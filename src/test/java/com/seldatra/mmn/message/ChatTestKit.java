package com.seldatra.mmn.message;

import android.os.Looper;

import com.seldatra.mmn.cache.CryptoUtilsKt;
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import static org.robolectric.Shadows.shadowOf;

/** Waiting in chat tests: SendBird (the stand-in) answers on the main looper, which is run meanwhile. */
final class ChatTestKit {

    private ChatTestKit() {
    }

    /** The chat (SendBird) user id of an address, as the app and the backend make it. */
    static String chatId(String email) {
        return CryptoUtilsKt.simpleAESEncrypt(email, SendBirdExtensionsKt.getSB_ENCRYPT_KEY());
    }

    /** The last item of observable; an error fails the test. */
    static <T> T await(Observable<T> observable) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        boolean[] done = {false};
        observable.subscribe(result::set, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        waitFor(() -> done[0]);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
