/*
 * Shows one contact's form details in a list. newInstance stores the email in the arguments, and
 * onCreateView inflates and binds the list. onActivityCreated builds a ContactDetailViewModel over
 * the contact provider and has it load the contact for that email into the list. onDestroyView
 * detaches the view model from the same list.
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
import me.belrora.yoc.contact.ui.invitation.ContactDetailViewModel;

/**
 * 显示联系人的表单信息
 */
public class ContactProfileFormFragment extends BaseFragment {
    private static final String EMAIL_ARG = "email";

    private ContactDetailViewModel viewModel;

    @Bind(R.id.listView)ListView _listView;

    public static ContactProfileFormFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(EMAIL_ARG, email);
        ContactProfileFormFragment formFragment = new ContactProfileFormFragment();
        formFragment.setArguments(args);
        return formFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflbodyText, ViewGroup container, Bundle savedInstanceState) {
        View view = inflbodyText.inflate(R.layout.fragment_contact_profile_form, container, false);
        ButterKnife.bind(this , view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ContactDetailViewModel(getContext(), ModuleRegistry.getContactModule().getContactProvider());
        // The list is already bound here because onCreateView runs before onActivityCreated.
        viewModel.loadContact(_listView, getArguments().getString(EMAIL_ARG));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewModel is only set in onActivityCreated, so this relies on that callback having run
        // for this view.
        viewModel.detach(_listView);
    }
}
