/*
 * Drives the contact screens under Robolectric on a screen 1000dp high, which gives the ListViews
 * room to lay out their rows as child views the texts helper can read. Each test starts from
 * LoggedInContacts' logged-in state, usually after syncFromMail, and opens screens through the
 * inherited screens helper so they are closed after the test. Results that come from background
 * work are checked with waitUntil on the visible texts, and started screens are read from the
 * Robolectric shadows and opened by hand with their intents. sheetItem and tab hide the menu and
 * tab clicks the tests repeat.
 */
package me.belrora.yoc.contact;

import me.belrora.yoc.Screens;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.seldatra.mmn.message.ui.ConversationActivity;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.contact.ui.ContactEditActivity;
import me.belrora.yoc.contact.ui.ContactInvitationActivity;
import me.belrora.yoc.contact.ui.ContactListFragment;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.contact.ui.ContactSearchActivity;
import me.belrora.yoc.message.write.NewEmailMessageActivity;
import me.belrora.yoc.support.mailer.LocalMailServer;

import static me.belrora.yoc.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact screens after a login and a sync: the contacts tab, search, profile, nickname,
 * delete and invitations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactScreensTest extends LoggedInContacts {


    /**
     * Collects, depth first, the text of every TextView whose own visibility is VISIBLE; a hidden
     * ViewGroup is still searched, since only each TextView's own visibility is checked.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // Built through screens, so the activity is closed after the test along with the others.
        return screens.build(screen, intent).setup().get();
    }

    private static Intent withEmail(Class<?> screen, String email) {
        // The profile screen reads the contact from the "email" extra.
        return new Intent(Application.getInstance(), screen).putExtra("email", email);
    }

    /** Taps the main screen's tab at index; its fragment. */
    public static <F extends Fragment> F tab(MainActivity main, int index, Class<F> type) {
        ((ViewGroup) main.findViewById(R.id.tab_bar_root_view)).getChildAt(index).performClick();
        // Idling commits the tab switch before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every child fragment, shown or hidden, for the first of the wanted type; none
        // at all is an assertion failure.
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type + " is no tab");
    }

    @Test
    public void contactsTabListsColleaguesAndOthersAndSearchFindsOne() throws Exception {
        syncFromMail();
        MainActivity main = screens.build(MainActivity.class).setup().get();
        View tab = tab(main, 1, ContactListFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.list);
        // The list fills from the store asynchronously, so the first name is waited for before the
        // others are checked.
        waitUntil(() -> texts(list).contains("Alice"));
        assertTrue(texts(list).contains(main.getString(R.string.contact_invitation_invite_colleagues)));
        assertTrue(texts(list).contains(NEW_COLLEAGUE));
        // The default list holds colleagues, the invite row and the new colleague, but not the
        // other contact.
        assertFalse(texts(list).contains(OTHER));

        main.findViewById(R.id.others).performClick();
        // The others filter replaces the list, so the colleague's name goes away.
        waitUntil(() -> texts(list).contains(OTHER));
        assertFalse(texts(list).contains("Alice"));

        // Long press marks Bob; the bottom section writes to him, then deletes him on the server
        // and from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Bob is the only row, so row 0 is him; the right button starts a new mail whose recipient
        // list is just his address.
        tab.findViewById(R.id.rightView).performClick();
        assertEquals(Collections.singletonList(OTHER),
                shadowOf(main).getNextStartedActivity().getSerializableExtra(NewEmailMessageActivity.SEND_TO_LIST));
        // Row 0 is long-pressed again before the left button, which deletes the marked contact.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        tab.findViewById(R.id.leftView).performClick();
        waitUntil(() -> !texts(list).contains(OTHER));
        // The row disappears from the list, and in the store the contact carries the delete flag.
        assertTrue(contacts.findContact(OTHER).getIsDelete());

        shadowOf(main).clickMenuItem(R.id.search);
        // The menu item starts the search screen; its intent is taken from the shadow and the
        // screen built from it.
        ContactSearchActivity search = open(ContactSearchActivity.class, shadowOf(main).getNextStartedActivity());
        ((TextView) search.findViewById(R.id.search_text)).setText("lic");
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        waitUntil(() -> texts(results).contains("Alice"));
        // Exactly one result for "lic".
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void profileShowsCompanyMailMessagesAndFilesAndKeepsANickname() throws Exception {
        // The mail goes from the colleague to the account's address with a PDF attachment named
        // report.pdf.
        GreenMailUtil.sendAttachmentEmail(LocalMailServer.EMAIL, COLLEAGUE, "Report", "attached", "figures".getBytes(),
                "application/pdf", "report.pdf", "report", mail.greenMail().getSmtp().getServerSetup());
        syncFromMail();
        // The attachment becomes a document once the mail bodies are fetched in the background.
        waitUntil(() -> !ModuleRegistry.getDocumentModule().getDocumentService().findByContact(COLLEAGUE)
                .toBlocking().first().isEmpty());

        // The profile is opened by the colleague's address.
        ContactProfileActivity profile = open(ContactProfileActivity.class, withEmail(ContactProfileActivity.class, COLLEAGUE));
        View page = profile.findViewById(R.id.viewPager);
        // The pager's texts come in asynchronously, so the wait is on both of them before the
        // other texts are checked.
        waitUntil(() -> texts(page).contains("Quarterly figures") && texts(page).contains("report.pdf"));
        assertTrue(texts(page).contains("Example Corp"));
        assertTrue(texts(page).contains(COLLEAGUE));

        // "More", then "note": the nickname editor, whose result the header shows.
        Intent editing = sheetItem(profile, R.string.note_contact).intent;
        // The editor is built from the intent the sheet item started, keeping its request code in
        // editing.
        ContactEditActivity edit = open(ContactEditActivity.class, editing);
        ((TextView) edit.findViewById(R.id.nick_name_text)).setText("Ally");
        shadowOf(edit).clickMenuItem(R.id.confirm);
        // Confirming saves the nickname and finishes the editor.
        waitUntil(edit::isFinishing);
        assertEquals("Ally", contacts.findContact(COLLEAGUE).getNickname());
        // Activities built separately don't pass results to each other, so the editor's result is
        // handed to the profile by hand.
        shadowOf(profile).receiveResult(editing, android.app.Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Ally", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        // "Send message" opens a chat with her.
        profile.findViewById(R.id.sendMessage).performClick();
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // The started screen is the conversation screen.
        assertEquals(ConversationActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the profile's "more" sheet and taps the item of that title. */
    private static ShadowActivity.IntentForResult sheetItem(ContactProfileActivity profile, int title) throws Exception {
        // The "more" menu item opens a dialog sheet; idling shows it so its list can be found in
        // the dialog's view tree.
        shadowOf(profile).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView items = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Matches a row by its visible text against the title string, then clicks it through
            // the list.
            if (texts(items.getChildAt(i)).contains(profile.getString(title))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped item starts a screen for a result; that record is returned so callers can
        // deliver a result to the profile later.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // Removing the plain-start record too keeps later getNextStartedActivity calls on the
        // profile from seeing this start.
        shadowOf(profile).getNextStartedActivity(); // the same start, from the list of plain starts
        return started;
    }


    @Test
    public void aNewColleagueIsInvitedFromTheProfileAndDeletedThere() throws Exception {
        syncFromMail();
        ContactProfileActivity profile = open(ContactProfileActivity.class, withEmail(ContactProfileActivity.class, NEW_COLLEAGUE));
        // The invite view appears only once the profile has loaded, so it is waited for before the
        // click.
        waitUntil(() -> profile.findViewById(R.id.inviteTextView) != null);
        profile.findViewById(R.id.inviteTextView).performClick();
        waitUntil(() -> profile.getString(R.string.contact_invitation_send_succeed).equals(ShadowToast.getTextOfLatestToast()));

        // The returned start is not needed: deleting finishes the profile instead.
        sheetItem(profile, R.string.delete);
        waitUntil(profile::isFinishing);
        // The invited contact is flagged deleted in the store.
        assertTrue(contacts.findContact(NEW_COLLEAGUE).getIsDelete());
    }

    @Test
    public void colleaguesAreInvitedAndAnEmptyInvitationIsRefused() throws Exception {
        syncFromMail();
        ContactInvitationActivity invite = open(ContactInvitationActivity.class, new Intent());
        ListView list = (ListView) invite.findViewById(R.id.list);
        waitUntil(() -> texts(list).contains(NEW_COLLEAGUE));
        // The invitation list offers the new colleague but not a contact that is already a user.
        assertFalse(texts(list).contains("Alice"));

        invite.findViewById(R.id.inviteTextView).performClick();
        // The first invite sends with the list as first shown, and its success toast is waited
        // for.
        waitUntil(() -> invite.getString(R.string.contact_invitation_send_succeed).equals(ShadowToast.getTextOfLatestToast()));

        Thread.sleep(2100); // toasts closer than 2 s apart are dropped
        // The test expects this tap on the first row to leave no address selected, so the next
        // invite is refused with the select-emails toast.
        list.performItemClick(list.getChildAt(0), 0, 0);
        invite.findViewById(R.id.inviteTextView).performClick();
        assertEquals(invite.getString(R.string.contact_invitation_select_emails), ShadowToast.getTextOfLatestToast());
    }
}
