/*
 * Runs the Google Drive and Dropbox clients against a CloudApiStandIn that serves a temporary
 * folder holding readme.txt and Docs/Report.pdf. Each test first gets an access token through an
 * HTTP authorise request and a token exchange, then wraps it in a Source. The first test lists,
 * searches and downloads through CloudStorageFetchService for each type. The second uploads to
 * Google Drive and checks that a failed download arrives as an HTTP error.
 */
package com.seldatra.mmn.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldatra.mmn.cloudstorage.service.CloudStorageClient;
import com.seldatra.mmn.cloudstorage.service.CloudStorageFetchService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.service.FolderMetaData;
import com.seldatra.mmn.cloudstorage.service.Metadata;
import com.seldatra.mmn.cloudstorage.service.dropbox.DropboxClient;
import com.seldatra.mmn.cloudstorage.service.googledrive.GoogleDriveClient;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.FetchService;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.StringExtensionsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.adapter.rxjava.HttpException;
import standin.cloud.CloudApiStandIn;

/** The Google Drive and Dropbox clients against the stand-in of their APIs. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageClientsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudApiStandIn standIn;
    private Path root;

    /**
     * Builds the tree on disk that the listing and download assertions expect and starts the API
     * server over it with port 0. It then points the app at the server and initialises FileUtils
     * so the download check can read the cache folder path.
     */
    @Before
    public void startStandIn() throws IOException {
        root = folder.newFolder("drive").toPath();
        Files.createDirectories(root.resolve("Docs"));
        Files.write(root.resolve("readme.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("Docs/Report.pdf"), "report body".getBytes(StandardCharsets.UTF_8));
        standIn = new CloudApiStandIn(root, "me@example.com", 0);
        standIn.pointAppAtThis();
        FileUtils.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIn() {
        standIn.close();
    }

    @Test
    public void eachStorageBrowsesSearchesAndDownloads() throws Exception {
        // Box is skipped; any other type except Dropbox gets the Google Drive client.
        for (CloudStorageType type : CloudStorageType.values()) {
            if (type == CloudStorageType.Box) continue;
            Source source = source(type);
            CloudStorageClient client = type == CloudStorageType.Dropbox ? new DropboxClient(source.auth.atoken)
                    : new GoogleDriveClient(source.id, source.auth.atoken);
            // The root listing must be exactly Docs then readme.txt, so the index-0 checks rely on
            // the folder coming first.
            List<Metadata> top = client.list_("").toBlocking().single();
            assertEquals(type + " root", Arrays.asList("Docs", "readme.txt"), names(top));
            assertTrue(top.get(0) instanceof FolderMetaData);
            assertEquals(Arrays.asList("Report.pdf"), names(client.list_(top.get(0).getPath()).toBlocking().single()));
            // The lower-case query "repo" must find Report.pdf inside Docs, and that first hit is
            // the file downloaded next.
            Metadata found = client.search_("repo").toBlocking().single().get(0);
            assertEquals("Report.pdf", found.getName());

            // the fetch service downloads into the cache and keeps the file
            CountDownLatch done = new CountDownLatch(1);
            boolean[] completed = {false};
            CloudStorageFetchService fetchService = new CloudStorageFetchService(source);
            fetchService.addTaskWithCallback(found, new FetchService.FetchCallback<Metadata>() {
                public void onStart(Metadata task) {}
                public void onProgress(Metadata task, int progress) {}
                public void onCompleted(Metadata task) { completed[0] = true; done.countDown(); }
                public void onFailed(Metadata task) { done.countDown(); }
            });
            assertTrue(done.await(40, TimeUnit.SECONDS));
            fetchService.stopAll();
            assertTrue(type + " downloaded", completed[0]);
            // The test expects the cached copy in the cache folder, named by the MD5 of the
            // entry's path, with the server file's exact content.
            File file = new File(FileUtils.INSTANCE.getCacheFolderPath(), StringExtensionsKt.md5(found.getPath()));
            assertEquals("report body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void googleDriveUploadIsAcceptedAndDownloadErrorsArrive() throws Exception {
        Source source = source(CloudStorageType.GoogleDrive);
        GoogleDriveClient client = new GoogleDriveClient(source.id, source.auth.atoken);
        File notes = folder.newFile("notes.txt");
        Files.write(notes.toPath(), "it's mine".getBytes(StandardCharsets.UTF_8));
        // upload_ must emit 1.0. The name holds quotes and an apostrophe, and the file must appear
        // under exactly that name in the served root.
        assertEquals(1.0, client.upload_("it's \"mine\".txt", "text/plain", notes).toBlocking().single(), 0);
        assertEquals("it's mine", new String(Files.readAllBytes(root.resolve("it's \"mine\".txt")), StandardCharsets.UTF_8));
        try {
            // The test expects the server to answer this id with 404. toBlocking().last() rethrows
            // the stream's HttpException, so reaching the next line means no error arrived.
            client.download_("bm8gc3VjaCBmaWxl", folder.newFile().getPath()).timeout(40, TimeUnit.SECONDS).toBlocking().last();
            throw new AssertionError("no error");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }

    /** A connected source of the type, with the access token the backend gets for the sign-in code. */
    private Source source(CloudStorageType type) throws IOException {
        // Google and Dropbox use different authorise and token paths. Redirects are not followed,
        // so the Location header holds the redirect with the code, and the greedy pattern drops
        // everything up to the last "code=".
        boolean google = type == CloudStorageType.GoogleDrive;
        HttpURLConnection signIn = (HttpURLConnection) new URL(standIn.baseUrl()
                + (google ? "o/oauth2/v2/auth" : "oauth2/authorize") + "?redirect_uri=http%3A%2F%2Flocalhost").openConnection();
        signIn.setInstanceFollowRedirects(false);
        String code = signIn.getHeaderField("Location").replaceAll(".*code=", "");
        HttpURLConnection token = (HttpURLConnection) new URL(standIn.baseUrl() + (google ? "oauth2/v4/token" : "oauth2/token")).openConnection();
        token.setDoOutput(true);
        // The code goes out as a form body, and the token is cut out of the JSON reply by a regex;
        // if the reply has no access_token field, replaceAll leaves the whole reply as the token.
        token.getOutputStream().write(("grant_type=authorization_code&code=" + code).getBytes(StandardCharsets.UTF_8));
        String reply = new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Source source = new Source();
        source.id = "source-" + type.getValue();
        source.type = 3;
        source.dataType = type.getValue();
        source.auth = new Source.Auth();
        source.auth.atoken = reply.replaceAll(".*\"access_token\":\"([^\"]*)\".*", "$1");
        return source;
    }

    private static List<String> names(List<Metadata> entries) {
        List<String> names = new ArrayList<>();
        for (Metadata entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }
}
