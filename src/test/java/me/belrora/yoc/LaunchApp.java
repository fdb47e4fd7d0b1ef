/*
 * Runs the app by hand rather than as part of the test suite. main starts a local mail server
 * outside Robolectric, has JUnit run the single Robolectric test Run.launch, and exits with 0 or 1
 * by its outcome. launch starts the backend server inside the sandbox, maps the demo domain to the
 * mail server's ports, and opens the manifest's launcher activity. It then steps through the login
 * screens by their type until MainActivity appears, prints the visible texts of its window, and
 * writes a PNG of it. The system properties app.qualifiers and app.screenshot choose the device
 * configuration and the image path.
 */
package me.belrora.yoc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.seldatra.mmn.cache.CryptoUtilsKt;
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt;
import me.belrora.yoc.account.ui.EmailInputActivity;
import me.belrora.yoc.account.ui.LoginActivity;
import me.belrora.yoc.account.ui.SimpleProfileActivity;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.support.mailer.LocalMailServer;
import standin.backend.BackendStandIn;
import standin.cloud.CloudApiStandIn;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app for a person: mvn -q test-compile exec:exec@run-app. Logs in as the demo user, prints the main screen's visible texts, writes a screenshot. */
public class LaunchApp {
    public static void main(String[] args) throws Exception {
        // GreenMail runs outside Robolectric's sandbox (its Jakarta Mail must not meet the app's JavaMail there)
        LocalMailServer mail = LocalMailServer.start();
        System.out.println(mail.describe());
        // Request.method runs only launch. The Robolectric runner builds the sandbox around that
        // one method, so all Android classes live in it while the mail server started above stays
        // outside.
        Result result = new JUnitCore().run(Request.method(Run.class, "launch"));
        // JUnitCore.run on its own prints nothing, so each failure's trace is written to stderr
        // here.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code reports the test's outcome to the shell that ran the exec goal.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes root.draw below paint real pixels, so the screenshot is more than a
     * blank bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void launch() throws Exception {
            String qualifiers = System.getProperty("app.qualifiers", "");
            // With the property empty, Robolectric's default device configuration is kept.
            if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
            // the stand-in servers live inside the sandbox, beside the in-process chat service they create channels in
            BackendStandIn backend = BackendStandIn.start();
            // Addresses at example.com are mapped to the local mail server, with one entry each
            // for IMAP, POP3 and SMTP on LocalMailServer.HOST and its fixed ports.
            backend.putMailDomain("example.com",
                    new BackendStandIn.MailServer("imap", "none", LocalMailServer.HOST, LocalMailServer.IMAP_PORT),
                    new BackendStandIn.MailServer("pop", "none", LocalMailServer.HOST, LocalMailServer.POP3_PORT),
                    new BackendStandIn.MailServer("smtp", "none", LocalMailServer.HOST, LocalMailServer.SMTP_PORT));
            // the chat user ids the app connects with (ChatService.login) for the accounts the backend creates
            backend.setChatUserIds(e -> CryptoUtilsKt.simpleAESEncrypt(e, SendBirdExtensionsKt.getSB_ENCRYPT_KEY()));
            System.out.println("Backend stand-in: http://127.0.0.1:" + BackendStandIn.DEFAULT_PORT);
            Path cloudFolder = Files.createDirectories(Paths.get("target", "cloud-folder"));
            new CloudApiStandIn(cloudFolder, LocalMailServer.EMAIL, 0).pointAppAtThis();
            System.out.println("Cloud storage stand-in over " + cloudFolder.toAbsolutePath());
            android.app.Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // getLaunchIntentForPackage returns null when the manifest declares no MAIN/LAUNCHER
            // activity.
            if (intent == null) throw new IllegalStateException("the manifest has no launcher activity yet");
            String component = intent.getComponent().getClassName();
            System.out.println("Launcher activity: " + component);
            Class<? extends Activity> type;
            try {
                // asSubclass throws ClassCastException if the named class exists but is not an
                // Activity.
                type = Class.forName(component).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("the launcher activity " + component + " does not compile yet (build/pending-sources.txt)");
            }
            // setup() runs the activity through create, start, resume and visible, as a launch
            // would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // log in as the demo user through the screens (e-mail input, password, first-login profile), up to the main screen
            while (!(activity instanceof MainActivity)) {
                if (activity instanceof EmailInputActivity) {
                    ((EditText) activity.findViewById(R.id.emailInputEditText)).setText(LocalMailServer.EMAIL);
                    activity.findViewById(R.id.emailInputLoginButton).performClick();
                } else if (activity instanceof LoginActivity) {
                    ((EditText) activity.findViewById(R.id.loginPasswordEditText)).setText(LocalMailServer.PASSWORD);
                    activity.findViewById(R.id.loginInButton).performClick();
                } else if (activity instanceof SimpleProfileActivity) {
                    shadowOf(activity).clickMenuItem(R.id.next);
                }
                // The loop waits up to 1500 × 20 ms, about 30 s. peek leaves the intent queued, so
                // getNextStartedActivity below still receives it.
                for (int i = 0; i < 1500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) throw new IllegalStateException(activity.getClass().getSimpleName() + " opened no next screen");
                System.out.println("Opened: " + next.getComponent().getClassName());
                // The next screen is built with the started intent, so its extras reach that
                // screen.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Runs whatever the main screen's setup posted before its size and texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Window: " + root.getWidth() + "x" + root.getHeight());
            printTexts(root);
            // createBitmap rejects a width or height of 0. If the window has not been laid out, a
            // 1×1 image is written instead of an exception being thrown.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // Without the property, the image is written to target/screenshot.png relative to the
            // working directory.
            String out = System.getProperty("app.screenshot", "target/screenshot.png");
            try (OutputStream stream = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out);
        }

        /**
         * A depth-first walk. isShown is false when the view or any of its ancestors is hidden, so
         * hidden texts are skipped. Empty texts are skipped too. Children are visited whether or
         * not the view itself printed anything.
         */
        private static void printTexts(View view) {
            if (view instanceof TextView && view.isShown()) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    System.out.println("  text: " + text + "  [" + view.getClass().getSimpleName() + "]");
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }
}
