package com.seldatra.mmn.message;

import android.os.Looper;

import com.seldatra.mmn.cache.CryptoUtilsKt;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt;
import com.sendbird.android.SendBird;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import me.belrora.yoc.app.model.Application;
import rx.Observable;

import static org.robolectric.Shadows.shadowOf;

/** Waiting in chat tests: SendBird (the stand-in) answers on the main looper, which is run meanwhile. */
public final class ChatTestKit {

    private ChatTestKit() {
    }

    /**
     * The app as a new process starts it: not yet logged in to the chat, so ChatService.connect()
     * at start-up does not connect again, with the token of an earlier test, as that test's user.
     */
    public static class FreshApplication extends Application {
        @Override
        public void onCreate() {
            ReflectionHelpers.setStaticField(ChatService.class, "loggedIn", false);
            super.onCreate();
        }
    }

    /** The chat (SendBird) user id of an address, as the app and the backend make it. */
    public static String chatId(String email) {
        return CryptoUtilsKt.simpleAESEncrypt(email, SendBirdExtensionsKt.getSB_ENCRYPT_KEY());
    }

    /**
     * Lets the chat connects that the app's start-up or an earlier test began, with their retries a
     * second apart, end before a test resets the chat server: else one of them, as that account,
     * would cut in after the test's own login. Settled once no connect began for 2.5 s.
     */
    public static void settleStartUpConnect() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        long generation = connectGeneration();
        while (System.currentTimeMillis() - quietSince < 2_500 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
            if (connectGeneration() != generation) {
                generation = connectGeneration();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private static long connectGeneration() {
        return ReflectionHelpers.<Long>getStaticField(SendBird.class, "connectGeneration");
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
        long end = System.currentTimeMillis() + 40_000;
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
