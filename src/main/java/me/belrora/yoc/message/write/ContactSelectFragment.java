/*
 * A recipient picker that links a contact list adapter with a send view. The send view holds the
 * chosen recipients and a field for typing an email by hand. onActivityCreated builds the adapter
 * from saved or argument emails and subscribes each side to the other's streams, so selections,
 * removals, typed emails and search text stay in step. The selected count drives the Done menu
 * title. Pressing Done returns the chosen addresses with RESULT_OK and finishes the host. When the
 * fragment is destroyed without Done and not for a configuration change, the pre-share is deleted
 * by its id.
 */
package me.belrora.yoc.message.write;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.message.ui.adapter.ContactSelectAdapter;
import me.belrora.yoc.message.write.ui.view.MessageWriteSendView;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ContactSelectFragment extends BaseFragment {
    public static final String ARG_SELECTED_EMAILS_KEY = "ARG_SELECTED_EMAILS";
    private static final String ARG_SHARE_ID_KEY = "ARG_SHARE_ID";

    @Bind(R.id.contactSelectListView)
    ListView _listView;

    @Bind(R.id.toSendView)
    MessageWriteSendView _sendView;

    @Bind(R.id.emptyView)
    View _emptyView;

    private ContactSelectAdapter contactAdapter;

    private boolean submitted;
    private Long shareId;

    /**
     * preShareId is unboxed by putLong, so passing a null Long throws NullPointerException.
     */
    public static BaseFragment newInstance(ArrayList<String> selectedEmails, Long preShareId) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SELECTED_EMAILS_KEY, selectedEmails);
        args.putLong(ARG_SHARE_ID_KEY, preShareId);
        ContactSelectFragment result = new ContactSelectFragment();
        result.setArguments(args);
        return result;
    }


    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // This saves the adapter's live selection, not the original arguments, so after recreation
        // onActivityCreated restores what the user had picked.
        outState.putStringArrayList(ARG_SELECTED_EMAILS_KEY,contactAdapter.getSelectedEmails());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called and the Done item with its count
        // never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Set from the adapter's count stream and read only when the menu is rebuilt.
     */
    private int selectedCount;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contact_select, menu);

        // With 3 selected, the title becomes the done string followed by "(3)"; with 0 selected,
        // no suffix is added.
        String suffix = selectedCount > 0 ? "(" + selectedCount + ")" : "";
        String title = getString(R.string.message_write_done) + suffix;

        menu.findItem(R.id.done).setTitle(title);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.done){
            // The flag is set before the empty check, so after any Done press onDestroy skips the
            // delete, even if no result was returned.
            submitted = true;
            String userInputEmail = _sendView.getManualView().getText().toString();
            // A valid address left in the text field is added to the selection here, so it counts
            // without being confirmed through the input stream.
            if(StringUtils.isValidEmail(userInputEmail)){
                contactAdapter.addEmail(userInputEmail);
            }

            List<Contact> contacts = contactAdapter.getSelectedContacts();
            // With nothing selected, a toast is shown and the screen stays open; returning true
            // still consumes the menu click.
            if(CollectionUtils.isEmpty(contacts)){
                UiUtils.toast(getContext(), R.string.message_write_send_no_contacts_tip);
                return true;
            }

            final ArrayList<String> emails = new ArrayList<>();
            // Only email strings travel back to the caller, under ARG_SELECTED_EMAILS_KEY, not the
            // Contact objects.
            for(Contact contact : contacts){
                emails.add(contact.getEmail());
            }

            final Intent intent = new Intent();
            intent.putStringArrayListExtra(ARG_SELECTED_EMAILS_KEY, emails);

            getActivity().setResult(Activity.RESULT_OK, intent);

            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes precedence over the arguments; a null list from either source becomes
        // an empty list when the adapter is built.
        ArrayList<String> selectedEmails = savedInstanceState != null ? savedInstanceState.getStringArrayList(ARG_SELECTED_EMAILS_KEY) : getArguments().getStringArrayList(ARG_SELECTED_EMAILS_KEY);
        // shareId always comes from the arguments, which the framework keeps across recreation, so
        // it survives rotation without being saved.
        shareId = getArguments().getLong(ARG_SHARE_ID_KEY);
        _listView.setEmptyView(_emptyView);
        contactAdapter = new ContactSelectAdapter(getContext(), R.layout.msg_write_pop_list_item, ModuleRegistry.getContactModule().getContactProvider(),selectedEmails == null ? new ArrayList<String>() : selectedEmails);
        contactAdapter.attachList(_listView);

        // Every edit to the manual email field is passed to the adapter as search input.
        contactAdapter.bindSearchInput(RxTextView.textChanges(_sendView.getManualView()).subscribeOn(AndroidSchedulers.mainThread()));
        bindSubscribe(_sendView.getWrongEmail$(), new Action1<Void>(){
            @Override
            public void call(Void aVoid) {
                UiUtils.toast(getContext(),getResources().getString(R.string.message_write_email_error));
            }
        });
        // Removal is wired both ways: removing a recipient in the send view removes it from the
        // adapter, and a deselection in the adapter removes it from the send view.
        bindSubscribe(_sendView.getContactRemoved(), new Action1<Contact>(){
            @Override
            public void call(Contact contact) {
                contactAdapter.removeContact(contact);
            }
        });
        bindSubscribe(contactAdapter.observeDeselected(), new Action1<Contact>() {
            @Override
            public void call(Contact contact) {
                _sendView.removeContact(contact);
            }
        });
        // Selecting a contact adds it to the send view and clears the typed search text.
        bindSubscribe(contactAdapter.observeSelected(), new Action1<Contact>() {
            @Override
            public void call(Contact contact) {
                _sendView.addContact(contact);
                _sendView.getManualView().setText("");
            }
        });

        bindSubscribe(_sendView.getEmailInput$(), new Action1<String>() {
            @Override
            public void call(String s) {
                contactAdapter.addEmail(s);
            }
        });

        bindSubscribe(contactAdapter.observeChanges(), new Action1<Void>() {
            @Override
            public void call(Void o) {
                _sendView.getManualView().setText("");
            }
        });

        // The new count is stored first, so the menu rebuild started by invalidateOptionsMenu
        // reads it in onCreateOptionsMenu.
        bindSubscribe(contactAdapter.updateHeaderCount(), new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                selectedCount = integer;
                getActivity().invalidateOptionsMenu();
            }
        });

        // Runs after every subscription above is registered, so anything it pushes through the
        // adapter's streams reaches those handlers.
        contactAdapter.replaySelected();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_contact, container, false);
        // Views are bound here, before onActivityCreated uses _listView and _sendView.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    protected String getTitle() {
        return getResources().getString(R.string.message_write_action_mode_title);

    }

    @Override
    public void onDestroy() {
        // The delete runs when Done was never pressed and the destroy is not for a configuration
        // change. A null activity counts as leaving, so rotation keeps the pre-share and backing
        // out deletes it.
        if(!submitted && (getActivity() == null || !getActivity().isChangingConfigurations())){
           //若分享未完成，取消预分享。
            ModuleRegistry.getDocumentModule().getDocumentService().delete(shareId);

        }

        super.onDestroy();
    }

    /**
     * onActivityCreated reassigns shareId from the arguments, so a value set before that call is
     * overwritten.
     */
    public void setShareId(Long shareId){
        this.shareId=shareId;
    }
}
