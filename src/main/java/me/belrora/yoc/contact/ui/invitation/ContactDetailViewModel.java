/*
 * Builds a read-only form of one contact's details and, for a contact who does not use the app,
 * adds a tappable invite footer below it. loadContact must run first: it sets the contact field
 * that buildForm reads, then attaches the list. The email and phone rows are links: email opens a
 * compose flow and phone opens the dialer after confirmation. Every row also shares copyAction,
 * which offers a copy dialog on long press. The invitation result comes back on the main thread
 * and is shown as a toast.
 */
package me.belrora.yoc.contact.ui.invitation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.app.ui.viewmodel.FormViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Form showing one contact's details, with an invite footer for contacts that do not use the app.
 */
public class ContactDetailViewModel extends FormViewModel {
    /**
     * Used both to look the contact up and to send its invitation.
     */
    private final ContactProvider repository;

    /**
     * Null until loadContact runs; buildForm dereferences it, so the form cannot be built before
     * then.
     */
    private Contact contact;
    /**
     * The constructor's context, kept for the toasts shown from the invitation callbacks.
     */
    private Context context3;

    public ContactDetailViewModel(Context context, ContactProvider repository) {
        super(context);
        this.repository = repository;
        this.context3 = context;
    }

    /**
     * When the provider has no contact for the email, a contact built from the email alone is
     * used, so the form can always be built.
     */
    public void loadContact(final ListView list, final String contactEmail) {
        contact = repository.findContact(contactEmail);
        if (contact == null) {
            contact = ContactProvider.fromEmail(contactEmail);
        }

        // The contact is assigned before attaching, so buildForm finds it already set.
        attach(list);

        // The footer appears only for contacts who do not use the app. Passing false to
        // addFooterView keeps it from being selectable as a list item.
        if (!contact.getIsUser()) {
            final View footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_item_invite, list, false);
            final TextView inviteTextView = (TextView) footer.findViewById(R.id.inviteTextView);
            inviteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.inviteContact.track();
                    // The invitation is sent to the email argument, not the resolved contact's
                    // email. Results are observed on the main thread because the callbacks show
                    // toasts.
                    repository.inviteContact(contactEmail)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean sendResult) {
                                    // A true result shows the success string and a false result
                                    // shows the failure string.
                                    UiUtils.toast(context3,
                                            sendResult ? context3.getString(R.string.contact_invitation_send_succeed) : context3.getString(R.string.contact_invitation_send_fail));
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // An error shows the same failure toast as a false result.
                                    UiUtils.toast(context3, context3.getString(R.string.contact_invitation_send_fail));
                                }
                            });
                }
            });
            list.addFooterView(footer, null, false);
        }
    }

    @Override
    protected void buildForm(FormBuilder builder) {
        // The department value is held in title and the job title in address. One divider goes
        // above the group only if at least one of the three values is non-empty, and each row
        // appears only for a non-empty value. For example, with only the department set, the form
        // gets one divider and then the department row.
        String company = contact.getCompany();
        String title = contact.getDepartment();
        String address = contact.getJobTitle();
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(address))
            builder.addDivider();
        if (!TextUtils.isEmpty(company)) {
            builder.addText(getContext().getString(R.string.company), company, copyAction);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.addText(getContext().getString(R.string.department), title, copyAction);
        }
        if (!TextUtils.isEmpty(address)) {
            builder.addText(getContext().getString(R.string.job_title), address, copyAction);
        }

          // This divider and the email row are added whatever the email holds, even when it is
          // empty.
          builder.addDivider();
        String email = contact.getEmail();

        builder.addLink(getContext().getString(R.string.email), email,
                new OnTextClickListener() {
                    @Override
                    public void onTextClick(String text) {
                        // Tapping the email opens a compose builder with that address as the
                        // single recipient.
                        ModuleRegistry.getMessageModule().getAttachmentWriter()
                                .newBuilder(getContext())
                                .setRecipient(text)
                                .send(0);
                    }

                }, copyAction);

        // The phone number is read from getPhone. Its row is shown only when non-empty.
        String phone = contact.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            builder.addLink(getContext().getString(R.string.phone), phone, new OnTextClickListener() {
                @Override
                public void onTextClick(String text) {
                    callPhone(text);
                }
            }, copyAction);
        }

        // The extra field gets its own divider and is labelled with the others string, but only
        // when it is non-empty.
        String note = contact.getExtra();
        if (!TextUtils.isEmpty(note)) {
            builder.addDivider();
            builder.addText(getContext().getString(R.string.others), note, copyAction);
        }
    }

    /**
     * Send a phone call intent, confirm with user first
     */
    private void callPhone(final String phone) {
        // The dialog result decides everything. On false nothing happens. On true, ACTION_DIAL
        // opens the dialer with a tel: URI built from the raw row text, so the user still has to
        // place the call.
        ConfirmDialogs.showConfirm(getContext(),
                getContext().getString(R.string.phone_call),
                getContext().getString(R.string.call_number, phone))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean confirmed) {
                        if (confirmed) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            getContext().startActivity(intent);
                        }
                    }
                });
    }

    /**
     * This one long-press handler is shared by every row. It inflates a dialog whose copy button
     * puts the row's text on the clipboard as plain text with an empty label.
     */
    private OnTextLongClickListener copyAction = new OnTextLongClickListener() {
        @Override
        public void onTextLongClick(final String text) {
            View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_copy_content, null);
            // The dialog is created before the button listener is set, so the listener can dismiss
            // it after copying.
            final AlertDialog copyDialog =  new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.dialog_copy_content_title))
                    .setView(viewDialog).create();
            viewDialog.findViewById(R.id.action_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("", text));
                    copyDialog.dismiss();
                }
            });
            copyDialog.show();
        }
    };
}
