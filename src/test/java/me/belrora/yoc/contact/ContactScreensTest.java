package me.belrora.yoc.contact;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.contact.ui.ContactEditActivity;
import me.belrora.yoc.contact.ui.ContactInvitationActivity;
import me.belrora.yoc.contact.ui.ContactListFragment;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.contact.ui.ContactSearchActivity;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Message;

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

    /** Idles the main thread until the condition holds, while background work goes on. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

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

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent withEmail(Class<?> screen, String email) {
        return new Intent(Application.getInstance(), screen).putExtra("email", email);
    }

    @Test
    public void contactsTabListsColleaguesAndOthersAndSearchFindsOne() throws Exception {
        syncFromMail();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, ContactListFragment.newInstance()).commitNow();
        ListView list = (ListView) main.findViewById(R.id.list);
        waitUntil(() -> texts(list).contains("Alice"));
        assertTrue(texts(list).contains(main.getString(R.string.contact_invitation_invite_colleagues)));
        assertTrue(texts(list).contains(NEW_COLLEAGUE));
        assertFalse(texts(list).contains(OTHER));

        main.findViewById(R.id.others).performClick();
        waitUntil(() -> texts(list).contains(OTHER));
        assertFalse(texts(list).contains("Alice"));

        // Long press marks Bob; the bottom section deletes him on the server and from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        main.findViewById(R.id.leftView).performClick();
        waitUntil(() -> !texts(list).contains(OTHER));
        assertTrue(contacts.findContact(OTHER).getBlocked());

        ContactSearchActivity search = open(ContactSearchActivity.class, new Intent());
        ((TextView) search.findViewById(R.id.search_text)).setText("lic");
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        waitUntil(() -> texts(results).contains("Alice"));
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void profileShowsCompanyMailAndMessagesAndKeepsANickname() throws Exception {
        syncFromMail();
        Message mail = new Message("<hello@example.com>");
        mail.setSenderEmail(COLLEAGUE);
        mail.setSubject("Quarterly figures");
        mail.setSentDate(1_700_000_000_000L);
        Message.save(DatabaseManager.INSTANCE.getDaoSession(), mail);

        ContactProfileActivity profile = open(ContactProfileActivity.class, withEmail(ContactProfileActivity.class, COLLEAGUE));
        View page = profile.findViewById(R.id.viewPager);
        waitUntil(() -> texts(page).contains("Quarterly figures"));
        assertTrue(texts(page).contains("Example Corp"));
        assertTrue(texts(page).contains(COLLEAGUE));

        ContactEditActivity edit = open(ContactEditActivity.class, withEmail(ContactEditActivity.class, COLLEAGUE));
        ((TextView) edit.findViewById(R.id.nick_name_text)).setText("Ally");
        shadowOf(edit).clickMenuItem(R.id.confirm);
        waitUntil(edit::isFinishing);
        assertEquals("Ally", contacts.findContact(COLLEAGUE).getPhone());
        ContactProfileActivity again = open(ContactProfileActivity.class, withEmail(ContactProfileActivity.class, COLLEAGUE));
        waitUntil(() -> "Ally".equals(((TextView) again.findViewById(R.id.nickname)).getText().toString()));
    }

    @Test
    public void colleaguesAreInvitedAndAnEmptyInvitationIsRefused() throws Exception {
        syncFromMail();
        ContactInvitationActivity invite = open(ContactInvitationActivity.class, new Intent());
        ListView list = (ListView) invite.findViewById(R.id.list);
        waitUntil(() -> texts(list).contains(NEW_COLLEAGUE));
        assertFalse(texts(list).contains("Alice"));

        invite.findViewById(R.id.inviteTextView).performClick();
        waitUntil(() -> invite.getString(R.string.contact_invitation_send_succeed).equals(ShadowToast.getTextOfLatestToast()));

        Thread.sleep(2100); // toasts closer than 2 s apart are dropped
        list.performItemClick(list.getChildAt(0), 0, 0);
        invite.findViewById(R.id.inviteTextView).performClick();
        assertEquals(invite.getString(R.string.contact_invitation_select_emails), ShadowToast.getTextOfLatestToast());
    }
}
