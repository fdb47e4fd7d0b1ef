/*
 * Edits one contact's nickname and reports it back to the hosting activity. newInstance stores the
 * email as an argument. onActivityCreated looks up the contact, or builds one from the email, then
 * mirrors the text field into nickName, toggles the clear icon and preloads any existing nickname.
 * Choosing the confirm menu item shows a loading indicator and calls renameContact with nickName.
 * The result is handled on the main thread: success sets RESULT_OK with EXTRA_NICK_NAME and
 * finishes, while failure shows a toast.
 */
package me.belrora.yoc.contact.ui;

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
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.LifecycleEvent;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ContactEditFragment extends BaseFragment {
    private static final String ARG_CONTACT_EMAIL =  "contactEmail";
    /**
     * Result extra key carrying the nickname as typed, set only when the rename reports success.
     */
    public static final String EXTRA_NICK_NAME = "nick_name";

    public static ContactEditFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(ARG_CONTACT_EMAIL, email);

        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.nick_name_text) EditText _nickNameEditText;
    @Bind(R.id.ic_delete) ImageView _deleteView;

    private ContactProvider contactService;
    private Contact contact;
    /**
     * Latest text of the nickname field, kept current by the textChanges subscription; it is the
     * value saved and returned.
     */
    private String nickName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_contact, container, false);
        ButterKnife.bind(this, view);
        // Needed for onCreateOptionsMenu to run, which adds the confirm item.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactService = ModuleRegistry.getContactModule().getContactProvider();

        String email = getArguments().getString(ARG_CONTACT_EMAIL);
        contact = contactService.findContact(email);
        // A contact with no stored record can still be edited: ContactProvider.fromEmail builds
        // one from the email alone.
        if (contact == null) {
            contact = ContactProvider.fromEmail(email);
        }

        // RxTextView.textChanges emits the current text on subscription, so nickName and the icon
        // are set before any typing; for example, an empty field gives "" and hides the icon.
        bindSubscribe(RxTextView.textChanges(_nickNameEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                nickName = charSequence.toString();
                if (StringUtils.isBlank(nickName)) {
                    _deleteView.setVisibility(View.GONE);
                } else {
                    _deleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting the text fires the subscription above, which updates nickName; the cursor then
        // goes after the last character, for example position 4 for "abcd".
        if (StringUtils.isNotBlank(contact.getNickname())) {
            _nickNameEditText.setText(contact.getNickname());
            _nickNameEditText.setSelection(contact.getNickname().length());
        }
    }

    @OnClick(R.id.ic_delete)
    public void onDeleteClicked() {
        // Clearing the field triggers the textChanges subscription, which empties nickName and
        // hides this icon.
        _nickNameEditText.setText("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_contact, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            UiUtils.setLoadingVisible(getActivity(), true);

            // The result is moved to the main thread because both callbacks touch views and the
            // activity.
            Observable<Boolean> observable =
                    contactService.renameContact(contact, nickName)
                                  .observeOn(AndroidSchedulers.mainThread());

            bindSubscribe(observable, new Action1<Boolean>() {
                @Override
                public void call(Boolean saved) {
                    onContactEdited(saved);
                }

                public void onContactEdited(Boolean saved) {
                    UiUtils.setLoadingVisible(getActivity(), false);
                    // A false result sets no result, so the caller gets the default cancelled
                    // result, but the activity still finishes after the toast.
                    if (saved) {
                        getActivity().setResult(Activity.RESULT_OK, new Intent()
                                .putExtra(EXTRA_NICK_NAME, nickName));
                    } else {
                        UiUtils.toast(getContext(), R.string.contact_edit_fail);
                    }
                    getActivity().finish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onEditFailed(throwable);
                }

                // An error only hides the loading indicator and shows a toast; unlike a false
                // result, the activity stays open.
                public void onEditFailed(Throwable e) {
                    UiUtils.setLoadingVisible(getActivity(), false);
                    UiUtils.toast(getContext(), R.string.contact_edit_fail);
                }
            }, LifecycleEvent.FRAGMENT_DESTROY);
        }
        return false;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.note_contact);
    }
}
