/*
 * Lists colleagues who can be invited. These are contacts whose email ends with a domain taken
 * from one of the account's non-public email sources, and who do not use the app; the adapter also
 * tracks which of them are ticked. attachList filters every contact list the provider emits and
 * preselects contacts seen for the first time. bindHolder draws each tick from selectedEmails, and
 * onItemSelected flips it. inviteSelected sends all ticked emails in one request and publishes the
 * outcome through invitationResult, which updateHeaderCount exposes. All subscriptions share one
 * binder that detachList clears.
 */
package me.belrora.yoc.contact.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.view.ContactInvitationItemView;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.util.Binder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Adapter that displays contacts to be invited
 */
public class ContactInvitationAdapter extends SimpleListViewModel<Contact, ContactInvitationItemView> {

    /**
     * Holds both the contact-stream subscription and any invitation in flight, so detachList ends
     * them together.
     */
    private final Binder subscriptions = Binder.create();
    private final ContactProvider repository;
    /**
     * A BehaviorSubject, so a subscriber that arrives after an invitation still receives the
     * latest result.
     */
    private BehaviorSubject<Boolean> invitationResult = BehaviorSubject.create();

    /**
     * Ticked emails, whether preselected or ticked by hand. inviteSelected sends this list exactly
     * as it stands.
     */
    private List<String> selectedEmails = new ArrayList<>();
    /** Emails listed so far; only a newly listed one is preselected, so un-ticks stay. */
    private final Set<String> listedEmails = new HashSet<>();
    /**
     * Its email sources decide which domains count as company domains.
     */
    private final Account account;

    public ContactInvitationAdapter(Context context, int listItemLayoutRes, ContactProvider repository, final Account account) {
        super(context, listItemLayoutRes);
        this.repository = repository;
        this.account = account;
    }

    @Override
    protected void bindHolder(Contact contact, ContactInvitationItemView view, Binder binder) {
        view.getNameView().setText(ContactDisplayNames.getDisplayName(contact));
        view.getSubtitleView().setText(buildSubtitle(contact));
        view.getAvatarView().setTitle(ContactDisplayNames.getDisplayName(contact));
        view.getAvatarView().setEmail(contact.getEmail());
        view.getAvatarView().setAvatarUrl(repository.getSmallAvatarUrl(contact));
        // The chosen drawable id is also stored as the view tag. onItemSelected reads this tag,
        // not selectedEmails, to decide which way to toggle.
        int checkboxRes = selectedEmails.contains(contact.getEmail())
                ? R.drawable.contact_btn_selecotr_selected : R.drawable.contact_btn_selecotr_none;
        view.getCheckboxImageView().setBackgroundResource(checkboxRes);
        view.getCheckboxImageView().setTag(checkboxRes);
    }

    @Override
    public void attachList(final AbsListView list) {
        super.attachList(list);

        // Lists only colleagues on the account's private mail domains who do not use the app. Each
        // listed contact is preselected as it passes the filter.
        Subscription subscription = repository.getContactsObservable()
                .map(new Func1<List<Contact>, List<Contact>>() {
                    @Override
                    public List<Contact> call(List<Contact> contacts) {
                        // Each emission builds a fresh list, keeping the provider's order for the
                        // contacts that pass.
                        List<Contact> invitableContacts = new ArrayList<>();
                        for (final Contact contact : contacts) {
                            if (isCompanyContact(contact) && !contact.getIsUser()) {
                                invitableContacts.add(contact);
                                if (listedEmails.add(contact.getEmail())) selectedEmails.add(contact.getEmail());
                            }
                        }
                        return invitableContacts;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Contact>>() {
                    @Override
                    public void call(List<Contact> contacts) {
                        // After observeOn, setItems runs on the main thread and replaces the whole
                        // list with each emission.
                        setItems(contacts);
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void detachList(AbsListView list) {
        super.detachList(list);
        // Ends the contact stream and any invitation in flight. selectedEmails and listedEmails
        // are kept, so ticks carry over to a later attach.
        subscriptions.clear();
    }

    /**
     * Company contacts lead with the department and other contacts with the company; a job title
     * follows after a hyphen. For example, department Sales with job title Manager gives
     * "Sales-Manager", and a non-company contact with only job title Manager gives "Manager". With
     * nothing to show, the email is used.
     */
    private String buildSubtitle(Contact contact) {
        StringBuilder builder = new StringBuilder();
        if (isCompanyContact(contact)) {
            if (!TextUtils.isEmpty(contact.getDepartment())) {
                builder.append(contact.getDepartment()); //definiton: 部门
            }
        } else {
            if (!TextUtils.isEmpty(contact.getCompany())) {
                builder.append(contact.getCompany());
            }
        }

        if (!TextUtils.isEmpty(contact.getJobTitle())) {
            if (builder.length() > 0) {
                builder.append("-");
            }
            builder.append(contact.getJobTitle()); //definition: 职务
        }

        return builder.length() > 0 ? builder.toString()
                : contact.getEmail();
    }

    private boolean isCompanyContact(Contact contact) {
        final List<String> companyDomains = new ArrayList<String>();

        for (Source source : account.getEmailSources()) {
            if (!source.getExtra().isPublicEmail()) {
                companyDomains.add(source.getAuth().getName().substring(source.getAuth().getName().indexOf("@")));
            }
        }

        for (String domain : companyDomains) {
            if (contact.getEmail().endsWith(domain)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onItemSelected(Contact model, ContactInvitationItemView holder, int position) {
        // The tag cast to Integer shows the row's current state. The view, the tag and
        // selectedEmails change together; remove drops the first matching email.
        if(((Integer)holder.getCheckboxImageView().getTag()) == R.drawable.contact_btn_selecotr_selected){
            holder.getCheckboxImageView().setBackgroundResource(R.drawable.contact_btn_selecotr_none);
            holder.getCheckboxImageView().setTag(R.drawable.contact_btn_selecotr_none);
            selectedEmails.remove(model.getEmail());
        }
        else {
            holder.getCheckboxImageView().setBackgroundResource(R.drawable.contact_btn_selecotr_selected);
            holder.getCheckboxImageView().setTag(R.drawable.contact_btn_selecotr_selected);
            selectedEmails.add(model.getEmail());
        }
    }

    /**
     * @return Observable that emits result of the invitation.
     */

    public Observable<Boolean> updateHeaderCount() {
        // Emits one value per invitation request, with an error mapped to false, so the subject
        // itself never terminates.
        return invitationResult.asObservable();
    }

    /**
     * Invite all selected contacts
     */
    public void inviteSelected() {
        // With nothing ticked, only a toast asking for a selection is shown; nothing is tracked or
        // sent.
        if(selectedEmails.isEmpty()){
            UiUtils.toast(getContext(), getContext().getString(R.string.contact_invitation_select_emails));
        }else {
            trackInviteStats();
            // The selection is not cleared after sending, so calling this again resends the same
            // emails.
            Subscription subscription = repository.inviteContacts(selectedEmails)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            invitationResult.onNext(result);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            invitationResult.onNext(false);
                        }
                    });

            subscriptions.add(subscription);
        }
    }

    /**
     * Runs only when the selection is non-empty. The percentage uses integer division against
     * getCount, the number of listed rows, so it is truncated: 3 of 8 gives 300 / 8 = 37.
     */
    private void trackInviteStats() {
        final Map<String, String> options = new HashMap<>();
        options.put(AnalyticsEvents.InviteKeys.invitedCount.toString(), selectedEmails.size() + "");
        options.put(AnalyticsEvents.InviteKeys.totalCount.toString(), getCount() + "");
        options.put(AnalyticsEvents.InviteKeys.invitedPercent.toString(), (selectedEmails.size() * 100 / getCount()) + "");
        AnalyticsEvents.inviteTeammates.track(options);
    }
}
