/*
 * Drives real screens under Robolectric. Each test logs in against a LocalMailServer and a
 * BackendStandIn while a CloudApiStandIn serves a temporary folder. It then connects a storage
 * through the settings tab and checks what CloudStorageActivity, the sign-in flow and the document
 * lists show. At the end, helpers act as the user: settingsTab opens settings, and
 * connectFromSettings walks the add-account sheets and calls signIn. signIn replays the OAuth
 * page's redirect and hands its result back to the host, while rows and tap read and click the
 * storage list. storageSource rereads the account on every call, so tokens the app refreshes are
 * seen.
 */
package com.seldatra.mmn.cloudstorage;

import static me.belrora.yoc.Screens.waitUntil;
import static me.belrora.yoc.Screens.tapSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.CloudService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageActivity;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageItemViewModel;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageListAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.belrora.yoc.Screens;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.account.ui.OAuthLoginActivity;
import me.belrora.yoc.account.ui.SettingsFragment;
import me.belrora.yoc.app.model.AppModel;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.contact.ContactScreensTest;
import me.belrora.yoc.document.DocumentScreensTest;
import me.belrora.yoc.document.ui.DocumentListFragment;
import me.belrora.yoc.MainThreadEvents;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.preferences.AppPreferences;

import de.greenrobot.event.EventBus;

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
 * Dropbox and Google Drive connected from the settings tab after a login, over the stand-in of
 * their APIs: the source saved on the backend, the folder list, a sub-folder, a search by name, a
 * file downloaded and opened with the chosen app or picked for a chat, an expired token refreshed,
 * a withdrawn access re-authorised from the open storage screen or ignored; and the cloud entries
 * that document lists show, one connected from the documents tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CloudStorageScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalMailServer mail;
    private BackendStandIn backend;
    private CloudApiStandIn cloud;
    private final Screens screens = new Screens();

    /**
     * MainThreadEvents is reset first. The three servers then start, and the backend maps the test
     * domain to the local IMAP and SMTP ports so the login resolves to them. The database is
     * initialised with the account the login returns, and toBlocking makes that wait for the login
     * to finish.
     */
    @Before
    public void logIn() throws Exception {
        MainThreadEvents.reset();
        // The app's preferences outlive each test, and an earlier test ignored the mail source of the same address.
        AppModel.getInstance().getPreferences().remove2("pref_ignore_source_invalid_set");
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
        DatabaseManager.INSTANCE.init(Application.getInstance(), AccountService.getInstance()
                .login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null).toBlocking().single());
    }

    @After
    public void stop() {
        // Closes what screens opened and unregisters from EventBus, which runs for every test
        // though only the withdrawal test registers, then stops the servers.
        screens.closeAll();
        EventBus.getDefault().unregister(this);
        cloud.close();
        backend.stop();
        mail.stop();
    }

    @Test
    public void eachStorageIsConnectedBrowsedSearchedAndAFileOpenedWithTheChosenApp() throws Exception {
        // The component the opened file must be sent to.
        ComponentName viewer = Screens.installPdfViewer();

        MainActivity main = settingsTab();
        for (CloudStorageType type : Arrays.asList(CloudStorageType.Dropbox, CloudStorageType.GoogleDrive)) {
            Source source = connectFromSettings(main, type);
            assertEquals("the storage's own account", LocalMailServer.EMAIL, source.name);
            CloudStorageActivity activity = browse(source);
            // Loading is asynchronous, so each listing check polls with waitUntil until the rows
            // equal the expected titles.
            waitUntil(() -> rows(activity).equals(Arrays.asList("Docs", "readme.txt")));

            tap(activity, "Docs");
            waitUntil(() -> rows(activity).equals(Arrays.asList("Report.pdf")));
            // In browse mode a tapped file opens a bottom sheet; the loop clicks the sheet item
            // whose id is 0, after which a started activity is expected.
            tap(activity, "Report.pdf");
            AdapterView<?> sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
            for (int i = 0; i < sheet.getCount(); i++) {
                Object item = sheet.getItemAtPosition(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == 0) {
                    sheet.performItemClick(null, i, 0);
                }
            }
            // Peeking waits without consuming; get then takes the intent, which must name the
            // viewer, carry the PDF type and give a content URI whose stream is the report's body.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(type + " opened with", viewer, opened.getComponent());
            assertEquals("application/pdf", opened.getType());
            try (InputStream in = activity.getContentResolver().openInputStream(opened.getData())) {
                assertEquals("report body", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            // The search runs on the keyboard's search action. A term with no match must leave
            // zero rows, with the empty view shown and the loading view gone.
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
    public void anExpiredTokenIsRefreshedAndTheListStillLoads() throws Exception {
        MainActivity main = settingsTab();
        for (CloudStorageType type : Arrays.asList(CloudStorageType.Dropbox, CloudStorageType.GoogleDrive)) {
            // Once the tokens are expired, browsing must still list the root, and the account's
            // stored token must then differ from the one saved at connect time.
            String expired = connectFromSettings(main, type).auth.atoken;
            cloud.expireAccessTokens();
            CloudStorageActivity activity = browse(storageSource(type));
            waitUntil(() -> rows(activity).equals(Arrays.asList("Docs", "readme.txt")));
            assertNotEquals(type + " token", expired, storageSource(type).auth.atoken);
        }
    }

    @Test
    public void aFilePickedForTheChatBecomesADocument() throws Exception {
        Source source = connectFromSettings(settingsTab(), CloudStorageType.Dropbox);
        // With ARG_SELECT_FILE the tapped file finishes the screen. The result's selectedFileIds
        // holds a document id as a string, which DocumentProvider must resolve to Report.pdf with
        // the report's body on disk.
        CloudStorageActivity picker = Robolectric.buildActivity(CloudStorageActivity.class, new Intent(Application.getInstance(),
                CloudStorageActivity.class).putExtra(CloudStorageActivity.Companion.getARG_SOURCE_ID(), source.id)
                .putExtra(CloudStorageActivity.Companion.getARG_SELECT_FILE(), true)).setup().get();
        waitUntil(() -> rows(picker).equals(Arrays.asList("Docs", "readme.txt")));
        tap(picker, "Docs");
        waitUntil(() -> rows(picker).equals(Arrays.asList("Report.pdf")));
        tap(picker, "Report.pdf");
        waitUntil(picker::isFinishing);
        String id = shadowOf(picker).getResultIntent().getStringArrayListExtra("selectedFileIds").get(0);
        Document picked = ModuleRegistry.getDocumentModule().getDocumentProvider().findById(Long.valueOf(id));
        assertEquals("Report.pdf", picked.getName());
        assertEquals("report body", new String(Files.readAllBytes(new java.io.File(picked.getFilePath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aStorageWhoseAccessWasWithdrawnIsReauthorisedOrIgnored() throws Exception {
        Source source = connectFromSettings(settingsTab(), CloudStorageType.GoogleDrive);
        // Delivered on the main thread after the screens' own subscribers (priority 0), so the screen has
        // handled an event (shown its dialog or not) by the time the test sees it.
        EventBus.getDefault().register(this, -1);
        // With access withdrawn, browsing reports the source invalid and shows a dialog. Its
        // positive button leads to a sign-in on this activity, after which the list loads.
        cloud.withdrawAccess();
        CloudStorageActivity activity = browse(source);
        waitUntil(() -> validity.contains(false));
        AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(activity);
        waitUntil(() -> rows(activity).equals(Arrays.asList("Docs", "readme.txt")));

        cloud.withdrawAccess();
        // validity is cleared before each browse so waitUntil waits for a new report rather than
        // one already recorded.
        validity.clear();
        browse(storageSource(CloudStorageType.GoogleDrive));
        waitUntil(() -> validity.contains(false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button the source is ignored: the next invalid report must come with
        // no new dialog, so the count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        validity.clear();
        browse(storageSource(CloudStorageType.GoogleDrive));
        waitUntil(() -> validity.contains(false));
        assertEquals("ignored", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aStorageConnectedFromTheDocumentsTabShowsConnectedAtOnce() throws Exception {
        // The documents list is tab 2. The Google Drive entry is found by its display name and
        // tapped, then signed into, after which its row must show the storage's email.
        MainActivity main = screens.build(MainActivity.class).setup().get();
        ListView list = (ListView) ContactScreensTest.tab(main, 2, DocumentListFragment.class).getView()
                .findViewById(me.belrora.yoc.R.id.document_list);
        String drive = main.getString(CloudStorageType.GoogleDrive.getNameRes());
        waitUntil(() -> DocumentScreensTest.texts(list).contains(drive));
        DocumentScreensTest.tap(list, drive);
        signIn(main);
        waitUntil(() -> DocumentScreensTest.texts(list.getChildAt(DocumentScreensTest.row(list, drive))).contains(LocalMailServer.EMAIL));
    }

    /**
     * The event handler fills it on the main thread and the waitUntil conditions read it;
     * CopyOnWriteArrayList lets reads iterate a snapshot while adds happen.
     */
    private final List<Boolean> validity = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * EventBus delivers to this method on the main thread, and only the withdrawal test registers
     * for it.
     */
    public void onEventMainThread(Events.MessageSourceValidStateChangedEvent event) {
        // only this test's storage: work of earlier tests may still report on their own sources
        if (event.getSource().id.equals(storageSource(CloudStorageType.GoogleDrive).id)) validity.add(event.isValid());
    }

    @Test
    public void documentListsOfferTheStoragesNotConnectedAndNotHidden() throws Exception {
        // With nothing connected or hidden, both storages are offered, Dropbox first. Storing 0x01
        // under delete_clouds must drop Dropbox from the offer, and once Google Drive is connected
        // none is left. The connected entry then carries the email as its description and the
        // source id as its extra.
        Application app = Application.getInstance();
        assertEquals(Arrays.asList(CloudStorageType.Dropbox.getValue(), CloudStorageType.GoogleDrive.getValue()),
                cloudTypes(CloudService.INSTANCE.getAvaliableClouds(CloudStorageService.INSTANCE, app)));
        new AppPreferences(app).putInt2("delete_clouds", 0x01);
        assertEquals(Arrays.asList(CloudStorageType.GoogleDrive.getValue()),
                cloudTypes(CloudService.INSTANCE.getAvaliableClouds(CloudStorageService.INSTANCE, app)));

        Source source = connectFromSettings(settingsTab(), CloudStorageType.GoogleDrive);
        assertEquals(0, CloudService.INSTANCE.getAvaliableClouds(CloudStorageService.INSTANCE, app).size());
        Document connected = CloudService.INSTANCE.getAuthClouds(CloudService.INSTANCE.getAccount(), app).get(0);
        assertEquals(LocalMailServer.EMAIL, connected.getCloudDesc());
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

    private static MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches SettingsFragment before returning, so its list can be searched
        // straight away.
        main.getSupportFragmentManager().beginTransaction().replace(me.belrora.yoc.R.id.content, new SettingsFragment()).commitNow();
        return main;
    }

    /** Add account, Add a cloud storage account, the storage; then its sign-in page, which the user allows. */
    private static Source connectFromSettings(MainActivity main, CloudStorageType type) throws Exception {
        RecyclerView settings = (RecyclerView) main.findViewById(me.belrora.yoc.R.id.recyclerView);
        // Idling the looper lays out the settings rows. Only laid-out children are scanned, and
        // each row titled add_account is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < settings.getChildCount(); i++) {
            TextView title = (TextView) settings.getChildAt(i).findViewById(me.belrora.yoc.R.id.settingsTitle);
            if (title != null && title.getText().toString().equals(main.getString(me.belrora.yoc.R.string.add_account))) {
                settings.getChildAt(i).performClick();
            }
        }
        // Two sheet taps choose a storage account and then the type. signIn completes the OAuth
        // page, and the new source is awaited in the account before it is returned.
        tapSheetItem(main.getString(me.belrora.yoc.R.string.add_storage_account));
        tapSheetItem(type.getDisplayName());
        signIn(main);
        waitUntil(() -> storageSource(type) != null);
        return storageSource(type);
    }

    /** The storage's sign-in page the host started, which the user allows. */
    public static void signIn(Activity host) throws Exception {
        // Idles the looper so the host has started the sign-in page, then builds that page from
        // the same intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(host).getNextStartedActivity();
        OAuthLoginActivity page = Robolectric.buildActivity(OAuthLoginActivity.class, signIn).setup().get();
        WebView web = (WebView) page.findViewById(me.belrora.yoc.R.id.webView);
        // The WebView's last URL is requested with redirects off, and the page's client must claim
        // the redirect target. The page's result intent then reaches the host as RESULT_OK for the
        // original request intent.
        HttpURLConnection signInPage = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        signInPage.setInstanceFollowRedirects(false);
        // "Allow" sends the browser on to the redirect URI with the code
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInPage.getHeaderField("Location")));
        shadowOf(host).receiveResult(signIn, Activity.RESULT_OK, shadowOf(page).getResultIntent());
    }

    private static Source storageSource(CloudStorageType type) {
        // Returns the first storage source whose dataType equals the type's value, or null when
        // there is none.
        for (Source source : AccountService.getInstance().getAccount().getStorageSources()) {
            if (source.dataType == type.getValue()) return source;
        }
        return null;
    }

    private static CloudStorageActivity browse(Source source) {
        // Only the source id is passed, which is the browse case, where a tapped file opens the
        // sheet instead of finishing the screen.
        return Robolectric.buildActivity(CloudStorageActivity.class, new Intent(Application.getInstance(), CloudStorageActivity.class)
                .putExtra(CloudStorageActivity.Companion.getARG_SOURCE_ID(), source.id)).setup().get();
    }

    public static List<String> rows(CloudStorageActivity activity) {
        // Returns an empty list while the view or its CloudStorageListAdapter is absent, so
        // polling conditions can run before loading ends.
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
        // The title must be among the rows, or indexOf gives -1 and no view holder is found. The
        // looper is idled after the click so posted work runs.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cloud_list);
        list.findViewHolderForAdapterPosition(rows(activity).indexOf(title)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
