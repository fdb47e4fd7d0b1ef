/*
 * Drives the document screens with Robolectric after a login, on a tall screen so the whole list
 * is laid out. Setup sends two mails with a PDF and a PNG attachment to the local server and logs
 * in. It fires a logout event to drop modules left by earlier tests, then loads the first inbox
 * page and waits until search finds both attachments. The texts, row and tap helpers read visible
 * text from view trees and click list rows by name. Tests cover the documents tab and search,
 * opening a file with an installed app, picking documents, forwarding by mail, previewing an image
 * and sharing, deleting it or sending it to chats. Chat steps go through the SendBird test hooks.
 */
package me.belrora.yoc.document;

import me.belrora.yoc.Screens;

import me.belrora.yoc.MainThreadEvents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.seldatra.mmn.cache.CryptoUtilsKt;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.message.ChatTestKit;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt;
import com.seldatra.mmn.message.ui.ConversationSelectActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.contact.ContactScreensTest;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.document.ui.DocumentItem;
import me.belrora.yoc.document.ui.DocumentListFragment;
import me.belrora.yoc.document.ui.DocumentSearchActivity;
import me.belrora.yoc.document.ui.ImagePreviewActivity;
import me.belrora.yoc.document.ui.view.AppItemView;
import me.belrora.yoc.message.write.NewEmailMessageActivity;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.util.AppUtils;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static me.belrora.yoc.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document screens after a login, with mail carrying attachments on GreenMail: the documents
 * tab, search, opening with a chosen app, the attachment picker and the image preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DocumentScreensTest {

    static final String ALICE = "alice@example.com";
    /**
     * The PNG attachment's bytes, Base64-decoded with flags 0. The same array is public so other
     * tests can use these bytes.
     */
    public static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    private LocalMailServer mail;
    private BackendStandIn backend;
    private DocumentProvider documents;

    @Before
    public void receiveMailWithAttachments() throws Exception {
        MainThreadEvents.reset();
        // FileProvider keeps each authority's folders in a static cache, and each test has its own files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before the static map can be read and
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        SendBird.resetForStandIn();
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        // Each address's chat user id is that address encrypted with the key from
        // getSB_ENCRYPT_KEY().
        backend.setChatUserIds(email -> CryptoUtilsKt.simpleAESEncrypt(email, SendBirdExtensionsKt.getSB_ENCRYPT_KEY()));
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        // Both mails are sent before login, so the first page load below finds them.
        GreenMailUtil.sendAttachmentEmail(LocalMailServer.EMAIL, ALICE, "Figures", "see attached",
                "quarterly figures".getBytes(), "application/pdf", "report.pdf", "report", mail.greenMail().getSmtp().getServerSetup());
        GreenMailUtil.sendAttachmentEmail(LocalMailServer.EMAIL, ALICE, "Photo", "a photo",
                PNG, "image/png", "photo.png", "photo", mail.greenMail().getSmtp().getServerSetup());
        Account account = AccountService.getInstance()
                .login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null).toBlocking().single();
        // The database is opened for the new account before the logout event, so only module state
        // is dropped and the account's database stays open.
        DatabaseManager.INSTANCE.init(Application.getInstance(), account);
        // Background work of an earlier test, ending after its logout, may have rebuilt the modules on
        // that test's account and database; they are dropped as after a logout.
        Events.instance.fireEvent(new Events.AccountLoggedOutEvent(null));
        Services.getPreferencesManager().getAppPreferences().putInt2("auto_download_attachment_type", 0);
        // The document service is taken after the logout event, so it belongs to this account's
        // modules.
        documents = ModuleRegistry.getDocumentModule().getDocumentService();
        // Loads page 1 of the first email source, which starts the background fetch of bodies and
        // attachments.
        ModuleRegistry.getMessageModule().getMessageService()
                .loadMessagePage(account.getEmailSources().get(0), 1, null, 20).toList().toBlocking().single();
        // The attachments come with the bodies, which are fetched in the background.
        waitUntil(() -> !documents.searchDocuments("report.pdf").toBlocking().single().isEmpty()
                && !documents.searchDocuments("photo.png").toBlocking().single().isEmpty());
    }

    @After
    public void stop() {
        backend.stop();
        mail.stop();
    }


    /**
     * Collects the text of every shown TextView, depth first in child order. A TextView that is
     * not shown adds nothing, and a ViewGroup's children are each checked on their own, so hidden
     * rows drop out.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the index among the list's current child views, not an adapter position, of the
     * first row whose texts include the name. It throws an AssertionError when no laid-out row
     * shows it.
     */
    public static int row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Takes the first search hit, so a name that matches nothing throws instead of returning null.
     */
    private Document document(String name) {
        return documents.searchDocuments(name).toBlocking().single().get(0);
    }

    @Test
    public void documentsTabListsAttachmentsWithSenderAndDateAndSearchFindsThem() throws Exception {
        MainActivity main = documentsTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.document_list);
        assertTrue(texts(list).contains("report.pdf"));
        List<String> report = texts(list.getChildAt(row(list, "report.pdf")));
        assertTrue(report.contains("From Alice"));
        // The expected date text is formatted from the stored document date, the same way the list
        // formats it.
        assertTrue(report.contains(AppUtils.formatDate(main, new Date(document("report.pdf").getDate()))));
        // Above the documents, a cloud storage not linked yet; a tap asks to link it.
        tap(list, main.getString(CloudStorageType.Dropbox.getNameRes()));
        // Runs the tasks queued on the main looper so the dialog opened by the tap is showing
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(main).clickMenuItem(R.id.search);
        // The search screen is built from the intent that the menu click started.
        DocumentSearchActivity search = Robolectric.buildActivity(DocumentSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView query = (TextView) search.findViewById(R.id.search_text);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        // "repo" matches only the report. The sender address matches both attachments because both
        // came from the same sender.
        query.setText("repo");
        waitUntil(() -> texts(results).contains("report.pdf"));
        assertFalse(texts(results).contains("photo.png"));
        query.setText(ALICE);
        waitUntil(() -> texts(results).contains("report.pdf") && texts(results).contains("photo.png"));
    }

    /**
     * Set by documentsTab, and read by tests only after they call it.
     */
    private DocumentListFragment tab;

    /** The main screen with its documents tab shown, once the attachments are listed. */
    private MainActivity documentsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab at index 2 of the main screen is expected to hold the DocumentListFragment.
        tab = ContactScreensTest.tab(main, 2, DocumentListFragment.class);
        // photo.png showing is taken as the sign that the list has loaded its documents.
        waitUntil(() -> texts(tab.getView().findViewById(R.id.document_list)).contains("photo.png"));
        return main;
    }

    public static void tap(ListView list, String name) {
        int row = row(list, name);
        // The row's child index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }


    @Test
    public void aDocumentIsDownloadedAndOpenedWithTheChosenAppAndTwoArePicked() throws Exception {
        // The installed viewer is the component the opened intent is expected to target.
        ComponentName viewer = Screens.installPdfViewer();

        MainActivity main = documentsTab();
        tap((ListView) tab.getView().findViewById(R.id.document_list), "report.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the app entry in the chooser dialog that the tap on report.pdf opened.
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AppItemView.class).performClick();
        // The viewer is started only after the download, so the test polls for a started activity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(viewer, opened.getComponent());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The file is handed over as a content URI from FileProvider, which is why setup clears
        // that provider's cache.
        assertEquals("content", opened.getData().getScheme());
        assertTrue(document("report.pdf").isDownloaded());

        // The picker is started with an intent whose extras are an empty Bundle.
        AttachmentActivity picker = Robolectric.buildActivity(AttachmentActivity.class, new Intent().putExtras(new Bundle())).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.document_list);
        waitUntil(() -> texts(list).contains("photo.png"));
        // Tapping both rows selects both. The ids returned through the done item are compared as
        // sets, so their order does not matter.
        tap(list, "report.pdf");
        tap(list, "photo.png");
        shadowOf(picker).clickMenuItem(R.id.done);
        Bundle picked = shadowOf(picker).getResultIntent().getBundleExtra(AttachmentActivity.SELECT_ATTACHMENT_DATA_ARG);
        assertEquals(new HashSet<>(Arrays.asList(document("report.pdf").getId(), document("photo.png").getId())),
                new HashSet<>((List<Long>) picked.getSerializable(AttachmentActivity.DOCUMENTS_ID_ARG)));
    }

    @Test
    public void aSelectedDocumentIsForwardedByMailAsAnAttachment() throws Exception {
        MainActivity main = documentsTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.document_list);
        int report = row(list, "report.pdf");
        // A long click starts selection. The right view of the selected-documents section then
        // opens the mail composer with the document.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(report), report, report);
        tab.getView().findViewById(R.id.document_selected_section).findViewById(R.id.rightView).performClick();
        NewEmailMessageActivity composer = Robolectric.buildActivity(NewEmailMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Passes the recipient choice straight to the composer fragment as the result of request
        // code 1, with the colleague as the only selected address.
        composer.getSupportFragmentManager().findFragmentByTag(NewEmailMessageActivity.FRAGMENT_TAG).onActivityResult(1,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("ARG_SELECTED_EMAILS",
                        new ArrayList<>(Collections.singletonList(ALICE))));
        ((TextView) composer.findViewById(R.id.titleEditText)).setText("The report");
        ((TextView) composer.findViewById(R.id.contentEditText)).setText("Here it is.");
        shadowOf(composer).clickMenuItem(R.id.write);
        // Sending is checked on the server side: some message received by the local server must
        // hold both the subject and the attachment name.
        waitUntil(() -> Arrays.stream(mail.greenMail().getReceivedMessages()).anyMatch(m ->
                GreenMailUtil.getWholeMessage(m).contains("The report") && GreenMailUtil.getWholeMessage(m).contains("report.pdf")));
    }

    @Test
    public void aDownloadedImageIsPreviewedSharedAndDeleted() throws Exception {
        Document photo = document("photo.png");
        // Downloading first makes a tap on the photo open the preview screen for a result.
        documents.download(photo);
        waitUntil(() -> documents.findById(photo.getId()).isDownloaded());
        MainActivity main = documentsTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.document_list);
        tap(list, "photo.png");
        Intent preview = shadowOf(main).getNextStartedActivityForResult().intent;
        ImagePreviewActivity screen = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Delete finishes the preview and marks the document removed. The list then drops the
        // photo, which the wait checks through the still-held list view.
        shadowOf(screen).clickMenuItem(R.id.delete);
        assertTrue(screen.isFinishing());
        waitUntil(() -> documents.findById(photo.getId()).getRemoved() && !texts(list).contains("photo.png"));
    }

    @Test
    public void anImageIsSentToAChosenChat() throws Exception {
        // Chat setup runs in order: settle the start-up connection, reset the SendBird hooks, give
        // ChatService this database, log in, then wait for an open connection.
        ChatTestKit.settleStartUpConnect();
        SendBird.resetForStandIn();
        ChatService.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
        ChatService.login(AccountService.getInstance().getAccount());
        waitUntil(() -> SendBird.getConnectionState() == SendBird.ConnectionState.OPEN);
        // The new conversation's key is used as the channel URL that the selection result returns.
        String url = ChatService.getConversationService().createConversation(Collections.singletonList(ALICE))
                .toBlocking().single().getConversationKey();
        Document photo = document("photo.png");
        documents.download(photo);
        waitUntil(() -> documents.findById(photo.getId()).isDownloaded());

        // The preview starts from the application context with a single item at index 0, pointing
        // at the downloaded file's path.
        ImagePreviewActivity.Companion.start(Application.getInstance(),
                Collections.singletonList(new DocumentItem(photo.getId(), documents.findById(photo.getId()).getFilePath())), 0, false, "document");
        ImagePreviewActivity screen = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(Application.getInstance()).getNextStartedActivity()).setup().get();
        sendToChat(screen, url);
        // Success is seen as the latest toast showing the send_success text.
        waitUntil(() -> screen.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));

        // a second chat chosen from the same preview gets the image, not the first chat again
        String other = ChatService.getConversationService().createConversation(Collections.singletonList("bob@example.com"))
                .toBlocking().single().getConversationKey();
        // sendToChat waits for a last message on the channel it is given, so this call passes only
        // if the second chat receives the image.
        sendToChat(screen, other);
    }

    /**
     * Opens the chat picker from the preview menu and checks the picker class. It then feeds back
     * a result carrying the channel URL, confirms the dialog and waits until that channel has a
     * last message.
     */
    private static void sendToChat(ImagePreviewActivity screen, String url) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.toChat);
        ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ConversationSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("channel_url", url));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> GroupChannel.getChannelForStandIn(url).getLastMessage() != null);
    }
}
