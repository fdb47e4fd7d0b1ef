/*
 * Shows conversation search results through a ConversationListAdapter fed by the inherited query
 * stream, and sets a search hint and an empty-view text.
 */
package me.belrora.yoc.message.ui;

import android.widget.TextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.app.ui.view.IconTextView;
import me.belrora.yoc.message.ui.adapter.ConversationListAdapter;

public class MessageSearchFragment extends SearchResultFragment {
    private ConversationListAdapter adapter;

    @Override
    public SimpleListViewModel getListViewModel() {
        return getConversationAdapter();
    }

    public static MessageSearchFragment newInstance() {
        MessageSearchFragment fragment = new MessageSearchFragment();
        return fragment;
    }

    public ConversationListAdapter getConversationAdapter() {
        // The adapter is created on the first request, so the query source is wired a single time;
        // later calls return that same adapter.
        if (adapter == null) {
            adapter = new ConversationListAdapter(getContext(), R.layout.item_conversation, ModuleRegistry.getMessageModule().getMessageService(), ModuleRegistry.getContactModule().getContactProvider());
            adapter.setQuerySource(queryStream.observe());
        }

        return adapter;
    }

    @Override
    public void configureEmptyView(IconTextView iconView) {
        // Clears the empty view's text, so no message is shown when nothing matches.
        iconView.setText("");
    }

    @Override
    public void bindSearchText(TextView searchTextView) {
        super.bindSearchText(searchTextView);
        searchTextView.setHint(R.string.message_search_hint);
    }
}
