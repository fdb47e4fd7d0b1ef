package com.seldatra.mmn.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.CloudService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageActivity;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageItemViewModel;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;
import standin.cloud.CloudApiStandIn;

/**
 * A connected Dropbox and Google Drive after a login, over the stand-in of their APIs: the folder
 * list, a sub-folder, a search by name, and a file downloaded and opened with the chosen app; and
 * the cloud entries that document lists show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CloudStorageScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalMailServer mail;
    private BackendStandIn backend;
    private CloudApiStandIn cloud;

    @Before
    public void logIn() throws Exception {
        Path root = folder.newFolder("cloud").toPath();
        Files.createDirectories(root.resolve("Docs"));
        Files.write(root.resolve("readme.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("Docs/Report.pdf"), "report body".getBytes(StandardCharsets.UTF_8));
        cloud = new CloudApiStandIn(root, LocalMailServer.EMAIL, 0);
        cloud.pointAppAtThis();
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        AccountService.getInstance().login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null)
                .toBlocking().single();
    }

    @After
    public void stop() {
        cloud.close();
        backend.stop();
        mail.stop();
    }

    @Test
    public void eachStorageIsBrowsedSearchedAndAFileOpenedWithTheChosenApp() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(Application.getInstance().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(Application.getInstance().getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        for (CloudStorageType type : Arrays.asList(CloudStorageType.Dropbox, CloudStorageType.GoogleDrive)) {
            // a storage account of its own for each (the backend stand-in keys storage sources by name)
            String user = type.name().toLowerCase() + "@example.com";
            Source source = AccountService.getInstance().saveStorageSource("", accessToken(type), user, type)
                    .toBlocking().first();
            CloudStorageActivity activity = Robolectric.buildActivity(CloudStorageActivity.class,
                    new Intent(Application.getInstance(), CloudStorageActivity.class)
                            .putExtra(CloudStorageActivity.Companion.getARG_SOURCE_ID(), source.id)).setup().get();
            waitUntil(() -> rows(activity).equals(Arrays.asList("Docs", "readme.txt")));

            tap(activity, "Docs");
            waitUntil(() -> rows(activity).equals(Arrays.asList("Report.pdf")));
            tap(activity, "Report.pdf");
            AdapterView<?> sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
            for (int i = 0; i < sheet.getCount(); i++) {
                Object item = sheet.getItemAtPosition(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == 0) {
                    sheet.performItemClick(null, i, 0);
                }
            }
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(type + " opened with", viewer, opened.getComponent());
            assertEquals("application/pdf", opened.getType());
            try (InputStream in = activity.getContentResolver().openInputStream(opened.getData())) {
                assertEquals("report body", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            EditText search = (EditText) activity.findViewById(R.id.cloud_search);
            search.setText("read");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitUntil(() -> rows(activity).equals(Arrays.asList("readme.txt")));
            search.setText("nothing");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitUntil(() -> activity.findViewById(R.id.cloud_empty).getVisibility() == View.VISIBLE);
            assertEquals(0, rows(activity).size());
            assertEquals(View.GONE, activity.findViewById(R.id.cloud_loading).getVisibility());
        }
    }

    @Test
    public void documentListsOfferTheStoragesNotConnectedAndNotHidden() throws Exception {
        Application app = Application.getInstance();
        assertEquals(Arrays.asList(CloudStorageType.Dropbox.getValue(), CloudStorageType.GoogleDrive.getValue()),
                cloudTypes(CloudService.INSTANCE.getAvaliableClouds(CloudStorageService.INSTANCE, app)));
        new AppPreferences(app).putInt2("delete_clouds", 0x01);
        assertEquals(Arrays.asList(CloudStorageType.GoogleDrive.getValue()),
                cloudTypes(CloudService.INSTANCE.getAvaliableClouds(CloudStorageService.INSTANCE, app)));

        Source source = AccountService.getInstance().saveStorageSource("", accessToken(CloudStorageType.GoogleDrive),
                "drive@example.com", CloudStorageType.GoogleDrive).toBlocking().first();
        assertEquals(0, CloudService.INSTANCE.getAvaliableClouds(CloudStorageService.INSTANCE, app).size());
        Document connected = CloudService.INSTANCE.getAuthClouds(CloudService.INSTANCE.getAccount(), app).get(0);
        assertEquals("drive@example.com", connected.getCloudDesc());
        assertEquals(source.id, connected.getExtra());
        assertTrue(connected.isAuth());
    }

    private static List<Integer> cloudTypes(List<Document> clouds) {
        List<Integer> types = new ArrayList<>();
        for (Document cloud : clouds) {
            types.add(cloud.getCloudType());
        }
        return types;
    }

    /** The token the cloud gives for a sign-in on its page (what the app hands to the backend). */
    private String accessToken(CloudStorageType type) throws IOException {
        boolean google = type == CloudStorageType.GoogleDrive;
        HttpURLConnection signIn = (HttpURLConnection) new URL(cloud.baseUrl()
                + (google ? "o/oauth2/v2/auth" : "oauth2/authorize") + "?redirect_uri=http%3A%2F%2Flocalhost").openConnection();
        signIn.setInstanceFollowRedirects(false);
        String code = signIn.getHeaderField("Location").replaceAll(".*code=", "");
        HttpURLConnection token = (HttpURLConnection) new URL(cloud.baseUrl() + (google ? "oauth2/v4/token" : "oauth2/token")).openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&code=" + code).getBytes(StandardCharsets.UTF_8));
        String reply = new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return reply.replaceAll(".*\"access_token\":\"([^\"]*)\".*", "$1");
    }

    private static List<String> rows(CloudStorageActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cloud_list);
        List<String> titles = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof CloudStorageListAdapter) {
            for (CloudStorageItemViewModel item : ((CloudStorageListAdapter) list.getAdapter()).getItems()) {
                titles.add(item.getTitle().toString());
            }
        }
        return titles;
    }

    private static void tap(CloudStorageActivity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cloud_list);
        list.findViewHolderForAdapterPosition(rows(activity).indexOf(title)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
