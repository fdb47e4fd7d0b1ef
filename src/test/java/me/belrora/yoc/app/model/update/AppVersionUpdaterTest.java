/*
 * Drives VersionService through a real login and a backend that publishes client packages. check
 * returns the offer, upgrade() enqueues a DownloadManager request, and completeDownload plays the
 * download manager's side by writing the file and broadcasting that the download has finished. A
 * verified package arrives on getAutoDownloadedO, after which install starts a package viewer
 * activity. logIn logs in before calling init, and stop calls deinit before stopping both servers.
 */
package me.belrora.yoc.app.model.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.AccountService.NewVersionData;
import me.belrora.yoc.support.mailer.LocalMailServer;
import rx.Observable;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The self-updater against the backend stand-in, which offers a newer client to this 1.2.0: the
 * check finds it, the download is checked against the backend's MD5, and an ignored version is
 * no longer offered. The system DownloadManager does not run here, so the test does its part:
 * fetch the requested link into the requested file, then announce the completed download.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionUpdaterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final VersionService updater = VersionService.Companion.getInstance(app);
    private LocalMailServer mail;
    private BackendStandIn backend;

    @Before
    public void logIn() throws Exception {
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        AccountService.getInstance().login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null)
                .toBlocking().single();
        // init runs only after the login has finished, because toBlocking().single() above blocks
        // until it does.
        updater.init(app);
    }

    @After
    public void stop() {
        updater.deinit();
        backend.stop();
        mail.stop();
    }

    /** Runs the main looper until the observable has completed; its items. */
    private static <T> List<T> await(Observable<T> observable) throws InterruptedException {
        final List<T> items = new CopyOnWriteArrayList<>();
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        final AtomicBoolean done = new AtomicBoolean();
        // The error and the completion callbacks both set done, so a failing observable also ends
        // the wait and is then reported by the errors assertion.
        observable.subscribe(items::add, e -> { errors.add(e); done.set(true); }, () -> done.set(true));
        // Up to 400 rounds of 50 ms, about 20 seconds, each one draining the main looper so work
        // posted to it can run.
        for (int i = 0; i < 400 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("not completed", done.get());
        assertTrue(errors.toString(), errors.isEmpty());
        return items;
    }

    /** The DownloadManager's part: the file arrives (here with the given bytes) and it says so. */
    private void completeDownload(byte[] content) throws Exception {
        // The updater keeps its DownloadManager task id under this key; -1L is only the default
        // for a missing key.
        long id = app.getSharedPreferences(VersionConstants.versionPreferences, Context.MODE_PRIVATE)
                .getLong(DownloadConstants.getPreferenceDownloadTaskId(), -1L);
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow keeps the request the updater enqueued, with its source URI and its
        // destination path.
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        File file = new File(request.getDestination().getPath());
        // The destination directory may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // null content writes the real bytes fetched from the request's link; any other bytes
            // act as a damaged download.
            out.write(content != null ? content : fetch(request.getUri().toString()));
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Registered receivers run on the main looper, so it is drained before the caller checks
        // the outcome.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] fetch(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void newVersionIsFoundDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = "the 3.0.0 package".getBytes(StandardCharsets.UTF_8);
        backend.publishClient("3.0.0", "Faster sync", apk);
        // check(true) emits the 3.0.0 offer as its first item.
        NewVersionData found = await(updater.check(true)).get(0);
        assertEquals("3.0.0", found.getVersionID());
        assertFalse(updater.isDownloaded(found));

        List<NewVersionData> verified = new CopyOnWriteArrayList<>();
        updater.getAutoDownloadedO().subscribe(verified::add);
        // completeDownload later finds the request this call enqueued through the task id stored
        // in preferences.
        assertTrue(updater.upgrade());

        // a damaged download fails the MD5 check: it is thrown away and fetched again
        completeDownload("damaged".getBytes(StandardCharsets.UTF_8));
        // A download that fails the MD5 check emits nothing on getAutoDownloadedO.
        assertTrue(verified.isEmpty());
        // The task id is read again here, so this completes the request enqueued for the second
        // fetch.
        completeDownload(null);
        assertEquals(1, verified.size());
        assertTrue(updater.isDownloaded(found));

        updater.install(found);
        // install starts an ACTION_VIEW activity with the APK MIME type for the downloaded file,
        // whose path ends in the version name.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("3.0.0.apk"));
    }

    @Test
    public void anIgnoredVersionIsNoLongerOffered() throws Exception {
        backend.publishClient("2.0.0", "Dark theme", "the 2.0.0 package".getBytes(StandardCharsets.UTF_8));
        NewVersionData offered = await(updater.check(true)).get(0);

        updater.ignore(offered);

        // After ignore, check(true) leaves 2.0.0 out while check(false) still returns it.
        assertTrue(await(updater.check(true)).isEmpty());
        assertEquals("2.0.0", await(updater.check(false)).get(0).getVersionID());
    }

    @Test
    public void noNewerClientMeansNothingToOffer() throws Exception {
        // With no newer client published, check(false) still emits exactly one item, null, while
        // check(true) emits none.
        assertNull(await(updater.check(false)).get(0));
        assertTrue(await(updater.check(true)).isEmpty());
    }
}
