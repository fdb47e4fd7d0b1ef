package me.belrora.yoc.account;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.belrora.yoc.app.model.Application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's Application, started by Robolectric as the system would: every start-up step runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void theManifestsApplicationRunsEveryStartUpStep() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        assertSame(app, Application.getInstance());
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(Fresco.hasBeenInitialized());
        // Installed after the Initializer's steps and LeakCanary.
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
    }
}
