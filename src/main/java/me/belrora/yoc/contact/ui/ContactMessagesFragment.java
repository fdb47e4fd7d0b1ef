/*
 * Shows the messages tied to one contact's email in a list that has a divider header, and switches
 * to an empty view when told to. The email travels in the arguments bundle set by newInstance.
 * onCreateView binds the list and empty view. onActivityCreated builds the adapter, loads messages
 * for that email and subscribes to updateHeaderCount. onDestroyView detaches the adapter from the
 * list, so it relies on onActivityCreated having created the adapter first.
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

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.contact.ui.invitation.ContactMessageAdapter;

import rx.functions.Action1;

/**
 * 与指定联系人相关的邮件搜索结果
 */
public class ContactMessagesFragment extends BaseFragment {
    private static final String EMAIL_ARG = "email";

    @Bind(R.id.emptyView)View _emptyView;
    @Bind(R.id.listView)ListView _listView;

    private ContactMessageAdapter adapter;

    /**
     * The email goes into the arguments rather than a field, so it survives the system recreating
     * the fragment from that bundle.
     */
    public static ContactMessagesFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(EMAIL_ARG, email);
        ContactMessagesFragment messageFragment = new ContactMessagesFragment();
        messageFragment.setArguments(args);
        return messageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflbodyText, ViewGroup container, Bundle savedInstanceState) {
        View view = inflbodyText.inflate(R.layout.fragment_contact_messages, container, false);
        ButterKnife.bind(this, view);
        final View header = inflbodyText.inflate(R.layout.item_form_divider, _listView, false);
        // Passing false as the last argument makes the divider non-selectable; it is added here,
        // before onActivityCreated hands the list to the adapter.
        _listView.addHeaderView(header, null, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ContactMessageAdapter(getContext(), R.layout.item_contact_message,
                ModuleRegistry.getMessageModule().getMessageService());
        adapter.loadMessages(_listView, getArguments().getString(EMAIL_ARG));
        bindSubscribe(adapter.updateHeaderCount(), new Action1<Boolean>() {
            @Override
            public void call(Boolean hasItem) {
                // Each emission leaves exactly one of the two views visible, either the empty view
                // or the list, never both.
                if (hasItem) {
                    _emptyView.setVisibility(View.VISIBLE);
                    _listView.setVisibility(View.GONE);
                } else {
                    _emptyView.setVisibility(View.GONE);
                    _listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.detachList(_listView);
    }
}
