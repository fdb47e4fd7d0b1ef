/*
 * Contact search results. The list model is a contact adapter filtered by the base class's query
 * stream, with a contact icon for the empty state and a contact hint in the search box.
 */
package me.belrora.yoc.contact.ui;

import android.widget.TextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.app.ui.view.IconTextView;
import me.belrora.yoc.contact.ui.invitation.ContactListAdapter2;

/**
 * 联系人搜索
 */
public class ContactSearchFragment extends SearchResultFragment{

    public static ContactSearchFragment newInstance() {
        return new ContactSearchFragment();
    }

    @Override
    public SimpleListViewModel getListViewModel() {
        ContactListAdapter2 contactListAdapt = new ContactListAdapter2(getContext(), R.layout.item_contact,
                ModuleRegistry.getContactModule().getContactProvider(), ModuleRegistry.getAccountModule().getAccount());
        // setFilter takes the whole query stream rather than one query, so later queries reach
        // this same adapter.
        contactListAdapt.setFilter(queryStream.observe());
        return contactListAdapt;
    }

    @Override
    public void configureEmptyView(IconTextView emptyView) {
        emptyView.setIcon(R.drawable.contact_img_serach_image);
    }

    @Override
    public void bindSearchText(TextView searchTextView) {
        super.bindSearchText(searchTextView);
        // Set after super.bindSearchText, so this hint is the one in place when the method
        // returns.
        searchTextView.setHint(R.string.contact_search_hint);
    }
}
