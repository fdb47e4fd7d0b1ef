package me.belrora.yoc;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: gives the test JVM the default uncaught-exception handler that every Android
 * process has (it logs the crash). Application.onCreate chains to that handler; in a bare JVM there
 * is none, and a background error left over from one test would end in a NullPointerException in
 * whichever test runs next.
 */
public class DeviceCrashHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            throwable.printStackTrace();
        });
    }
}
