/*
 * Lists contacts to invite and sends invitations for the selected ones. onActivityCreated gets a
 * ContactInvitationAdapter from the contact module, attaches it to the list and subscribes to its
 * updateHeaderCount stream, turning each emitted flag into a success or failure toast. Tapping the
 * invite text calls inviteSelected. onDestroyView detaches the list before ButterKnife clears the
 * view fields, and onResume and onPause bracket the InviteTeammates page for analytics.
 */
package me.belrora.yoc.contact.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.ui.invitation.ContactInvitationAdapter;
import me.belrora.yoc.support.analytics.PageTracker;

import rx.functions.Action1;

public class ContactInvitationFragment extends BaseFragment {
    public static ContactInvitationFragment newInstance() {
        return new ContactInvitationFragment();
    }

    @Bind(R.id.list) ListView _listView;

    /**
     * Set in onActivityCreated and used until onDestroyView; both the invite click and the detach
     * go through it.
     */
    private ContactInvitationAdapter presenter;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_invitation_list, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = ModuleRegistry.getContactModule().getContactInvitationAdapter(getContext());
        presenter.attachList(_listView);

        // Each emitted true shows the sent toast and each false shows the failure toast; an error
        // shows the same failure toast.
        bindSubscribe(presenter.updateHeaderCount(), new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                onInvitationResult(success);
            }

            public void onInvitationResult(Boolean success) {
                if (success) {
                    UiUtils.toast(getContext(), getContext().getString(
                            R.string.contact_invitation_send_succeed));
                } else {
                    UiUtils.toast(getContext(),
                            getContext().getString(R.string.contact_invitation_send_fail));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onInvitationFailed(throwable);
            }

            public void onInvitationFailed(Throwable throwable) {
                UiUtils.toast(getContext(), getContext().getString(R.string.contact_invitation_send_fail));
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so page time is counted only while the fragment is
        // resumed.
        PageTracker.InviteTeammates.onPageStart();
    }

    @Override public void onPause() {
        super.onPause();
        PageTracker.InviteTeammates.onPageEnd();
    }

    @OnClick(R.id.inviteTextView) public void onInviteTextViewClicked() {
        presenter.inviteSelected();
    }

    @Override public void onDestroyView() {
        // Detach runs before ButterKnife.unbind, because unbind sets _listView to null and there
        // would then be nothing to pass.
        presenter.detachList(_listView);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.contact_invitation_invite_colleagues);
    }
}
